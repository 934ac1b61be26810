/*
 * Lists six fonts and lets the user open, download, save-and-open or favorite each one.
 * initFontList builds fontList so that each index lines up with fontNames, and initListView hands
 * that list to the adapter and wires the row callbacks. The row menu sets selectedIndex and
 * progressDialog, which downloadFont and the reward-ad callbacks read later. After a fixed cutoff
 * time, downloadFont requires a stored pay flag; without it, showPayDialog offers either a reward
 * ad, which saves the font when the ad closes or fails, or the order screen.
 */
package com.bralerix.fontdownload.fragment;

import com.google.gson.Gson;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bralerix.fontdownload.R;
import com.bralerix.fontdownload.activity.FontActivity;
import com.bralerix.fontdownload.activity.OrderActivity;
import com.bralerix.fontdownload.base.BaseFragment;

import ad.RewardAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import adapter.FontListAdapter;

import model.FontItem;

import util.DateUtils;
import util.FontFileUtils;
import util.SpUtils;

import dialog.LoadingDialog;
import dialog.PermissionDialog;

public class MingFragment extends BaseFragment {
    public ListView listView;
    public FontListAdapter adapter;
    /**
     * Built by initFontList; entry i carries the path "ming/v(i+1).ttf" and the name fontNames[i],
     * so one index addresses both arrays everywhere in this class.
     */
    public List<FontItem> fontList;
    public List<FontItem> downloadList;
    public LoadingDialog progressDialog;
    /**
     * Row whose menu was opened last; the reward-ad callbacks run later and save the font at this
     * index, not one passed to them.
     */
    public int selectedIndex;
    public RewardAdManager adManager;
    /**
     * Only meaningful inside one menu session: reset in onMoreClick, set by the favorite lookup in
     * onCollectClick.
     */
    public boolean isFavorite = false;

    /**
     * Array order fixes each row's index, its file number and its favorite key, so index 0 maps to
     * "ming/v1.ttf" and key "save_data91".
     */
    public String[] fontNames = new String[]{
            "大明朝体", "正刚明体", "字正明体", "远航明体", "空正明体", "劲风明体"
    };

    public String targetFile = "ming/v1.ttf";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initFontList must run before initListView because the adapter is built from fontList; in
        // the reverse order it would receive null.
        View view = inflater.inflate(R.layout.y, container, false);
        initFontList();
        initListView(view);
        return view;
    }

    /**
     * A DownloadMode of 1 saves the font and shows a toast; any other value copies the font and
     * then opens it. listIndex indexes both fontList and fontNames, so it must lie in 0..5. The
     * method dismisses progressDialog, so it expects onMoreClick to have created that dialog
     * first.
     */
    public final void downloadFont(int DownloadMode, int listIndex) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        int permission = 0;
        // 如果当前API版本小于 Android 13
        if (currentApiVersion < Build.VERSION_CODES.TIRAMISU) {
            // 检查 WRITE_EXTERNAL_STORAGE 权限
            permission = ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            // When the permission is missing, the method only asks for it with request code 10000
            // and returns; the download is not resumed here, so the user has to tap again.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                }
                PermissionDialog dialog = new PermissionDialog(context, new PermissionDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10000);
                    }
                });
                dialog.show();
            } else {

                // For listIndex 2, url is "ming/v3.ttf" and the saved name is fontNames[2] plus
                // ".ttf".
                String url = fontList.get(listIndex).getPath();

                String filename = fontNames[listIndex];
                // The pay flag lives in the "font_data" preferences under "pay_result"; when it is
                // absent, the default false counts as unpaid.
                boolean paying = (boolean) SpUtils.get(getContext(), "font_data", "pay_result", false);
                long currentTime = System.currentTimeMillis();

                // The cutoff is scaled by 1000 so it can be compared with currentTimeMillis.
                // Before that moment, both modes skip the pay check.
                long endTime = DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06") * 1000L;

                if (DownloadMode == 1) {
                    //普通下载

                    if (currentTime > endTime) {
                        //截止日期之后

                        if (paying) {
                            //已支付
                            FontFileUtils.saveFont(filename + ".ttf", context, url);
                            // The loading dialog closes only on the paths that actually save or
                            // open a file.
                            progressDialog.dismiss();
                            Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                        } else {
                            // 未支付
                            showPayDialog();
                        }

                    } else {
                        // 截止日期之前 正常下载
                        FontFileUtils.saveFont(filename + ".ttf", context, url);
                        progressDialog.dismiss();
                        Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //保存并打开字体文件
                    if (currentTime > endTime) {
                        //截止日期之后

                        if (paying) {

                            FontFileUtils.copyFont(filename + ".ttf", context, url);

                            // Index 0 is the primary app-specific external directory. The file is
                            // looked up under its "fontDownLoad" subfolder with the same name
                            // passed to copyFont.
                            String outTargetPath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();

                            File fontInSystem = new File(outTargetPath + File.separator + "fontDownLoad", filename + ".ttf");
                            // 指定字体文件路径
                            FontFileUtils.openFontFile(context, fontInSystem);

                            progressDialog.dismiss();
                        } else {
                            // The loading dialog is left open here; the reward-ad callbacks
                            // dismiss it once the ad closes or fails.
                            showPayDialog();
                        }

                    } else {
                        // 截止日期之前
                        FontFileUtils.copyFont(filename + ".ttf", context, url);

                        String outTargetPath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                        File fontInSystem = new File(outTargetPath + File.separator + "fontDownLoad", filename + ".ttf");
                        // 指定字体文件路径
                        FontFileUtils.openFontFile(context, fontInSystem);

                        progressDialog.dismiss();
                    }


                }

            }
        } else {//当前API版本 等于或者高于33
            // On API 33 and above, no storage permission is checked, and the same pay and cutoff
            // logic as the branch above runs directly.
            String url = fontList.get(listIndex).getPath();
            String filename = fontNames[listIndex];
            boolean paying = (boolean) SpUtils.get(getContext(), "font_data", "pay_result", false);
            long currentTime = System.currentTimeMillis();

            long endTime = DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06") * 1000L;
            if (DownloadMode == 1) {
                //普通下载
                if (currentTime > endTime) {
                    //截止日期之后

                    if (paying) {
                        //已支付
                        FontFileUtils.saveFont(filename + ".ttf", context, url);
                        progressDialog.dismiss();
                        Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                    } else {
                        // 未支付
                        showPayDialog();
                    }

                } else {
                    // 截止日期之前 正常下载
                    FontFileUtils.saveFont(filename + ".ttf", context, url);
                    progressDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }
            } else {
                //保存并打开字体文件
                if (currentTime > endTime) {
                    //截止日期之后

                    if (paying) {

                        FontFileUtils.copyFont(filename + ".ttf", context, url);

                        String outTargetPath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();

                        File fontInSystem = new File(outTargetPath + File.separator + "fontDownLoad", filename + ".ttf");

                        // 指定字体文件路径
                        FontFileUtils.openFontFile(context, fontInSystem);

                        progressDialog.dismiss();
                    } else {
                        showPayDialog();
                    }

                } else {
                    // 截止日期之前
                    FontFileUtils.copyFont(filename + ".ttf", context, url);

                    String outTargetPath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                    File fontInSystem = new File(outTargetPath + File.separator + "fontDownLoad", filename + ".ttf");
                    // 指定字体文件路径
                    FontFileUtils.openFontFile(context, fontInSystem);

                    progressDialog.dismiss();
                }
            }

        }
    }


    /**
     * Connects fontList to the ListView. Tapping a row opens the detail screen, and the "more"
     * action opens a per-row LoadingDialog whose buttons call downloadFont or store a favorite.
     */
    public final void initListView(View rootView) {
        listView = rootView.findViewById(R.id.y);
        adapter = new FontListAdapter(fontList, context);
        adapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), FontActivity.class);
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 9);
                // Positions sent to other screens are one-based: row 0 is sent as 1, matching the
                // file number in its path.
                intent.putExtra("position", position + 1);
                startActivity(intent);
            }

            @Override
            public void onMoreClick(int position) {

                selectedIndex = position;
                // The flag is reset on each open so a previous row's favorite state does not carry
                // over. It only becomes true in onCollectClick when a matching key exists.
                isFavorite = false;

                // A new dialog is created on each open, and its listener captures this row's
                // position; the field is replaced, so later dismiss calls act on the latest
                // dialog.
                progressDialog = new LoadingDialog(getContext(), R.style.b);
                progressDialog.setListener(new LoadingDialog.LoadingDialogListener() {

                    @Override
                    public void onDownloadClick() {
                        // Mode 1 is a plain save; mode 2 on the next button copies the file and
                        // then opens it.
                        downloadFont(1, position);
                    }

                    @Override
                    public void onOpenClick() {
                        downloadFont(2, position);
                    }

                    @Override
                    public void onCollectClick() {

                        //收藏点击逻辑实现
                        Map mapCollection = SpUtils.getAll(context, "font_save_data");


                        // If the store returns null, isFavorite keeps the false set when the menu
                        // opened, so the item gets saved.
                        if (mapCollection != null) {

                            if (mapCollection.size() > 0) {
                                Iterator<Map.Entry<String, Map.Entry>> iterator = mapCollection.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, Map.Entry> next = iterator.next();
                                    // The key is "save_data9" followed by the one-based row
                                    // number. Row 2 gives "save_data93", and type 9 in the
                                    // FontItem below uses the same prefix.
                                    if (("save_data9" + (position + 1)).equals(next.getKey())) {
                                        isFavorite = true;
                                    }
                                }
                            } else {
                                isFavorite = false;
                            }
                        }

                        // A key already present blocks a duplicate entry; otherwise the item is
                        // serialized and stored.
                        if (isFavorite) {
                            Toast.makeText(context, "已经收藏过了呦~", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson jsonCodec = new Gson();
                            String fontName = fontNames[position];
                            // The path is rebuilt the same way as in initFontList, so the stored
                            // item points to the same file as row position.
                            String filePath = "ming/v" + (position + 1) + ".ttf";

                            // Type 9 matches the "save_data9" key prefix and the type extra sent
                            // to FontActivity.
                            FontItem fontItem = new FontItem(9, position + 1, filePath, fontName, "");

                            String json = jsonCodec.toJson(fontItem);
                            // This is the same key the lookup above compares against, so tapping
                            // favorite again on this row takes the "already saved" branch.
                            SpUtils.put(context, "font_save_data", "save_data9" + (position + 1), json);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            // Notifies any receiver registered for this action string that the
                            // favorites have changed.
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        }
                        // Runs on both branches, so the menu closes whether or not a new favorite
                        // was written.
                        progressDialog.dismiss();
                    }
                });

                progressDialog.show();
            }
        });
        listView.setAdapter(adapter);

    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user leaves through one of its
     * two buttons or the back key.
     */
    public final void showPayDialog() {

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.k);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvFreeNow = dialog.findViewById(R.id.G0);
        tvFreeNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示激励视频广告
                dialog.dismiss();
                // The pay dialog is closed before the ad is requested; the loading dialog from
                // onMoreClick is still open at this point.
                showRewardAd();
            }
        });

        TextView tvOrder = dialog.findViewById(R.id.R0);
        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Opens the order screen; the download is not resumed here and has to be retried
                // after paying.
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Replaces both lists on each call, so a repeated onCreateView starts from a fresh list of six
     * items.
     */
    public final void initFontList() {
        downloadList = new ArrayList<>();
        fontList = new ArrayList<>();
        for (int i = 0; i < fontNames.length; i++) {
            String target = "ming/v" + (i + 1) + ".ttf";
            FontItem fontItem = new FontItem();
            fontItem.setPath(target);
            fontItem.setName(fontNames[i]);
            fontItem.setDisplayName(fontNames[i]);
            fontList.add(fontItem);
        }
        Log.e("devlog", "ThineFontFragment");
    }

    /**
     * Shows the cached reward ad only when the shared manager holds a loaded one. Otherwise it
     * shows a toast and starts a load so that a later attempt can succeed.
     */
    public final void showRewardAd() {
        //初始化激励广告
        adManager = RewardAdManager.getInstance();
        if (adManager.rewardVideoAd != null && adManager.loaded) {
            //设置激励视频的广告交互监听回调
            adManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {


                @Override
                public void onAdShow() {
                    Log.d("devlog", "Callback --> " + "rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("devlog", "Callback --> " + "rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("devlog", "Callback --> " + "rewardVideoAd close");

                    // A new ad is requested before the save so that the next unpaid download has
                    // one ready.
                    adManager.loadAd(getContext());

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The font always goes through saveFont here, even when the user picked the
                    // open action, because the chosen mode is not kept.
                    String url = fontList.get(selectedIndex).getPath();
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, url);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVideoComplete() {
                    Log.d("devlog", "Callback --> " + "rewardVideoAd complete");
                    adManager.loadAd(getContext());
                }

                @Override
                public void onVideoError() {
                    Log.e("devlog", "Callback --> " + "rewardVideoAd error");
                    // An ad that fails to play still delivers the font, using the same save and
                    // toast as onAdClose.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String url = fontList.get(selectedIndex).getPath();
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, url);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                }

                @Override
                public void onSkippedVideo() {
                    Log.e("devlog", "Callback --> " + "rewardVideoAd has onSkippedVideo");
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("devlog", "Callback --> " + logString);
                }
            });


            //该方法直接展示广告
            adManager.rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Clearing the reference stops the same ad object from being shown twice; until the
            // field is set again, calls take the else branch.
            adManager.rewardVideoAd = null;
        } else {
            // This toast covers both a missing ad and one that has not finished loading.
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            //加载广告
            adManager.loadAd(getContext());
        }
    }
}
