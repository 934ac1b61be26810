/*
 * Shows a fixed list of bundled cartoon fonts and lets the user preview, save, open or favourite
 * each one. Font data is built first, then handed to a list adapter whose click callbacks start a
 * preview screen or open a per-item loading dialog. Save and open requests go through
 * downloadFont, which checks storage permission and, after a fixed cutoff time, a stored pay flag.
 * Without that flag, showPayDialog offers a reward ad or an order screen. The ad callbacks then
 * save the item recorded in selectedIndex.
 */
package com.bralerix.fontdownload.fragment;

import com.google.gson.Gson;

import android.Manifest;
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
import java.util.List;
import java.util.Map;

import adapter.FontListAdapter;

import model.FontItem;

import util.DateUtils;
import util.FontFileUtils;
import util.SpUtils;

import dialog.LoadingDialog;
import dialog.PermissionDialog;

public class CartoonFragment extends BaseFragment {

    public ListView listView;

    public FontListAdapter fontAdapter;

    /**
     * Built in initFontData but never filled or read in this class.
     */
    public List<FontItem> itemList;

    /**
     * One entry per fontNames element, in the same order, so a list position indexes both arrays
     * alike.
     */
    public List<FontItem> fontList;

    /**
     * The index into this array is the list position; the asset file number and the ids used for
     * preview and favourites are this index plus one.
     */
    public String[] fontNames = {"小兔兔萌萌体", "杯水怀心爱心体", "本墨绪圆-15°", "字心坊初恋物语",
            "小胡子物语", "可可童话体", "汉字之美棒棒糖细简", "可爱得可爱", "猫妹妹",
            "默陌歪歪体中秋版", "三叶草物语", "默陌月芽体", "兔子耳朵 常规", "樱花物语"
    };

    /**
     * Overwritten by each loop step in initFontData, so afterwards it holds the last item's path.
     */
    public String fontPath = "cartoon/ct1.ttf";

    /**
     * Created anew on each onMoreClick and shared with downloadFont and the ad callbacks, which
     * dismiss it; it is null until the first such click.
     */
    public LoadingDialog loadingDialog;

    /**
     * Set in onMoreClick and read later by the ad callbacks, so it must be set before showRewardAd
     * runs.
     */
    public int selectedIndex;

    public boolean collected = false;

    public RewardAdManager rewardAdManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_cartoon, container, false);

        // Must run before initListView, because the adapter is built from fontList and would
        // otherwise receive null.
        initFontData();

        initListView(contentView);

        return contentView;
    }

    /**
     * 下载
     */
    public final void downloadFont(int flag, int position) {
        // 检查权限，33 及以上不再检查
        int hasWriteStoragePermission = 0;
        // From API 33 the check is skipped and the value stays 0, which equals PERMISSION_GRANTED,
        // so the else branch runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast is extra; the custom dialog below is shown whether or not it
            // appears.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            PermissionDialog mPermissionDialog = new PermissionDialog(context, new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // Request code 10000. After showing the dialog this method returns without
                    // downloading, so the user has to start the action again.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                }
            });
            mPermissionDialog.show();
        } else {
            // 有权限
            String url = fontList.get(position).getPath();
            String name = fontNames[position];

            long nowTime = System.currentTimeMillis();
            String date = "2024-09-06";
            // Converts the seconds returned by dateToSeconds to milliseconds so it can be compared
            // with currentTimeMillis.
            long endDate = DateUtils.dateToSeconds("yyyy-MM-dd", date) * 1000L;

            // Missing entries default to false, so unpaid users hit the pay dialog once the cutoff
            // has passed.
            boolean payResult = (boolean) SpUtils.get(getContext(), "font_data", "pay_result", false);

            // flag 1 saves the file; any other value, such as the 2 sent by onOpenClick, copies it
            // and opens it.
            if (flag == 1) {
                // 保存
                if (nowTime > endDate) {
                    if (!payResult) {
                        // The loading dialog stays open here; it is dismissed later by an ad
                        // callback or on its own actions.
                        showPayDialog();
                    } else {
                        FontFileUtils.saveFont(name + ".ttf", context, url);
                        loadingDialog.dismiss();
                        Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    FontFileUtils.saveFont(name + ".ttf", context, url);
                    loadingDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }
            } else {
                // The gate is the same as for saving: before the cutoff the action runs freely,
                // and after it the pay flag decides.
                if (nowTime > endDate) {
                    if (!payResult) {
                        showPayDialog();
                    } else {
                        FontFileUtils.copyFont(name + ".ttf", context, url);
                        // The target path is rebuilt from the first external files dir and must
                        // match where copyFont wrote the file, or openFontFile gets a nonexistent
                        // file.
                        String absolutePath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                        File targetFile = new File(absolutePath + File.separator + "fontDownLoad", name + ".ttf");
                        FontFileUtils.openFontFile(context, targetFile);
                        loadingDialog.dismiss();
                    }
                } else {
                    FontFileUtils.copyFont(name + ".ttf", context, url);
                    String absolutePath = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                    File targetFile = new File(absolutePath + File.separator + "fontDownLoad", name + ".ttf");
                    FontFileUtils.openFontFile(context, targetFile);
                    loadingDialog.dismiss();
                }
            }
        }
    }

    public final void initListView(View view) {
        listView = view.findViewById(R.id.lv_font);

        // The adapter gets the fontList reference itself, so the two share one list.
        fontAdapter = new FontListAdapter(fontList, context);

        fontAdapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //文字回调
                Intent intent = new Intent(getActivity(), FontActivity.class);
                // Type 4 and the 1-based position go to FontActivity. For example, list row 0
                // becomes position 1, which matches the asset ct1.ttf.
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 4);
                intent.putExtra("position", position + 1);
                startActivity(intent);
            }

            @Override
            public void onMoreClick(int position) {
                //分享/保存回调
                selectedIndex = position;
                // Reset per item so a previous item's favourite state does not block this one;
                // onCollectClick only ever sets it to true.
                collected = false;
                // The style passed here is R.style.b.
                loadingDialog = new LoadingDialog(getContext(), R.style.b);
                loadingDialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onDownloadClick() {
                        //保存
                        downloadFont(1, position);
                    }

                    @Override
                    public void onOpenClick() {
                        downloadFont(2, position);
                    }

                    @Override
                    public void onCollectClick() {
                        //收藏
                        Map<String, ?> collectMap = SpUtils.getAll(context, "font_save_data");
                        // The stored favourites are searched for key "save_data4" plus the 1-based
                        // position. For row 2 that is "save_data43". A match sets collected to
                        // true. An empty map sets it to false, and a null map leaves the reset
                        // value.
                        if (collectMap != null) {
                            if (collectMap.size() > 0) {
                                for (Map.Entry<String, ?> entry : collectMap.entrySet()) {
                                    if (("save_data4" + (position + 1)).equals(entry.getKey())) {
                                        collected = true;
                                    }
                                }
                            } else {
                                collected = false;
                            }
                        }

                        if (collected) {
                            Toast.makeText(context, "已经收藏过了呦~", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            // The stored item repeats the same type 4, 1-based id and asset path
                            // that initFontData and the preview intent use, so stored favourites
                            // line up with list rows.
                            FontItem fontItem = new FontItem(4, position + 1, "cartoon/ct" + (position + 1) + ".ttf", fontNames[position], "");
                            String fontItemJson = gson.toJson(fontItem);

                            // The JSON is stored under the same key that the lookup above
                            // searches, so a second tap on this item reports it as already
                            // collected.
                            SpUtils.put(context, "font_save_data", "save_data4" + (position + 1), fontItemJson);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();


                            // Sent only after a new favourite is stored, so any registered
                            // receiver can react to the change.
                            Intent intent = new Intent("com.bralerix.fontdownload.fragment");
                            getActivity().sendBroadcast(intent);
                        }

                        // Dismissed in both branches, so the dialog closes whether or not the item
                        // was new.
                        loadingDialog.dismiss();
                    }
                });
                loadingDialog.show();
            }
        });

        listView.setAdapter(fontAdapter);
    }

    public final void initFontData() {
        itemList = new ArrayList<>();
        fontList = new ArrayList<>();
        FontItem fontItem;
        for (int i = 0; i < fontNames.length; i++) {
            // Builds 1-based asset paths. For i = 0 the path is "cartoon/ct1.ttf", and for the
            // last of the 14 names it is "cartoon/ct14.ttf".
            fontPath = "cartoon/ct" + (i + 1) + ".ttf";
            fontItem = new FontItem();
            fontItem.setPath(fontPath);
            fontItem.setName(fontNames[i]);
            fontItem.setDisplayName(fontNames[i]);
            fontList.add(fontItem);
        }
    }

    public final void showRewardAd() {
        rewardAdManager = RewardAdManager.getInstance();

        // The ad is shown only when the singleton holds a loaded ad; otherwise the user is told to
        // retry and a new load starts.
        if (rewardAdManager.rewardVideoAd != null && rewardAdManager.loaded) {
            rewardAdManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("RewardAdLog", "Callback --> rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("RewardAdLog", "Callback --> rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("RewardAdLog", "Callback --> rewardVideoAd close");

                    //重新加载广告
                    rewardAdManager.loadAd(getContext());

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // Closing the ad grants the reward. It always saves the item at selectedIndex,
                    // like flag 1, whichever button led to the pay dialog.
                    String downloadUrl = fontList.get(selectedIndex).getPath();
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, downloadUrl);

                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVideoComplete() {
                    Log.d("RewardAdLog", "Callback --> rewardVideoAd complete");
                    rewardAdManager.loadAd(getContext());
                }

                @Override
                public void onVideoError() {
                    Log.e("RewardAdLog", "Callback --> rewardVideoAd error");

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    // A playback error also saves the font, so a failed ad still delivers the
                    // download.
                    String downloadUrl = fontList.get(selectedIndex).getPath();
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, downloadUrl);

                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    // Verification is only logged; the reward is granted in onAdClose and
                    // onVideoError instead.
                    Log.e("RewardAdLog", "Callback --> " + logString);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                }

                @Override
                public void onSkippedVideo() {
                    Log.e("RewardAdLog", "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });

            rewardAdManager.rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared right after showing so the same ad object cannot pass the check above a
            // second time.
            rewardAdManager.rewardVideoAd = null;
        } else {
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            rewardAdManager.loadAd(getContext());
        }

    }

    public final void showPayDialog() {
        Dialog dialog = new Dialog(context);
        // The layout R.layout.k must contain the views G0 and R0 found below, or the click setup
        // fails.
        dialog.setContentView(R.layout.k);
        // Touching outside does not close it, so the user has to pick one of the two actions.
        dialog.setCanceledOnTouchOutside(false);
        TextView rewardBtn = dialog.findViewById(R.id.G0);
        TextView orderBtn = dialog.findViewById(R.id.R0);
        rewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismissed first so the ad is not shown with this dialog still open.
                showRewardAd();
            }
        });
        orderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                // Opens OrderActivity. Nothing here waits for a result, so the download is not
                // resumed after the order screen.
                startActivity(intent);
            }
        });
        dialog.show();
    }

}
