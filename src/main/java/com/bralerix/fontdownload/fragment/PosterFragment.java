/*
 * Shows a list of ten bundled poster fonts and lets the user preview, bookmark, save or open each
 * one. onCreateView builds the FontItem list from fontNames and then wires the ListView adapter. A
 * row tap opens FontActivity, and the more button opens a LoadingDialog. That dialog either writes
 * a bookmark to shared preferences or calls downloadFont, which checks storage permission and
 * compares a stored pay flag against a fixed cutoff time. When payment is needed, showPayDialog
 * offers a rewarded ad through showRewardAd or opens OrderActivity, and fontItems, fontNames and
 * selectedIndex are shared by index across these paths.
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

public class PosterFragment extends BaseFragment {

    /**
     * Holds one FontItem per entry of fontNames in the same order, so a list position indexes
     * both; filled by initFontItems.
     */
    public List fontItems;
    /**
     * Recreated on each more-button tap; downloadFont and the reward ad callbacks dismiss
     * whichever instance is current.
     */
    public LoadingDialog loadingDialog;
    /**
     * Position of the row whose more button was last tapped; the reward ad callbacks read it
     * because they receive no position.
     */
    public int selectedIndex;
    public ListView fontListView;
    public FontListAdapter fontAdapter;
    public String defaultFontPath = "poster/o1.ttf";
    public List fontItemCache;
    /**
     * Index i maps to the asset "poster/o(i+1).ttf" and to the saved file name fontNames[i] +
     * ".ttf".
     */
    public String[] fontNames = new String[]{"美贝嘿嘿体", "夏目体", "亭亭玉立体", "西游玄奘", "悠然体", "花开南枝", "长青体", "刺秦", "扑克体", "鸿运体"};
    /**
     * Reset to false on each more-button tap and set true by onCollectClick when a bookmark for
     * that row already exists.
     */
    public boolean isSaved = false;
    public RewardAdManager adManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_poster, container, false);
        // Must run before initListView, which hands fontItems to the adapter.
        initFontItems(); // 初始化数据源
        initListView(view);
        return view;
    }

    // type 1为激励视频，2pay
    public final void downloadFont(int adType, int position) {
        // 如果没有写文件的权限，则去申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The explanatory toast appears only when the system reports that a rationale should
            // be shown, such as after an earlier denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // The request is asynchronous and this method does nothing further, so no font is
            // written on this tap; the user must choose the action again once permission is
            // granted.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
        } else {
            // position must be within 0..9 to index both fontItems and fontNames; for example,
            // position 2 gives asset poster/o3.ttf, saved as fontNames[2] + ".ttf".
            String fontPath = ((FontItem) fontItems.get(position)).getPath();  // 拼tf下载地址
            String fontName = fontNames[position];          // 字体名称
            long current = System.currentTimeMillis();  //获取当前时间,精确到毫秒
            String time = "2024-09-06";
            // The cutoff is the fixed date string parsed to seconds and scaled to milliseconds so
            // it compares with currentTimeMillis; before it, both branches skip the payment check.
            long payTime = DateUtils.dateToSeconds("yyyy-MM-dd", time) * 1000L;
            // Stored payment flag, false when it was never written.
            boolean payResult = (Boolean) SpUtils.get(getContext(), "font_data", "pay_result", false);
            // Type 1 saves the font through saveFont; any other type copies it and then opens the
            // copy.
            if (adType == 1) {
                if (current > payTime) {  //当前时间大于失效时间，看是否做了支付
                    if (payResult) {
                        FontFileUtils.saveFont(fontName + ".ttf", context, fontPath);
                        loadingDialog.dismiss();
                        Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                    } else {
                        // The loading dialog is left open here; showRewardAd or OrderActivity
                        // continues the flow.
                        showPayDialog();
                    }
                } else {
                    FontFileUtils.saveFont(fontName + ".ttf", context, fontPath);
                    loadingDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (current > payTime) {  //当前时间大于失效时间，看是否做了支付
                    if (payResult) {
                        FontFileUtils.copyFont(fontName + ".ttf", context, fontPath);
                        // The copy is looked up in a fontDownLoad folder under the first external
                        // files directory, using the same name passed to copyFont, so the two
                        // names must stay in step.
                        String path = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                        File file = new File(path + File.separator + "fontDownLoad", fontName + ".ttf");
                        FontFileUtils.openFontFile(context, file);
                        loadingDialog.dismiss();
                    } else {
                        showPayDialog();
                    }
                } else {
                    FontFileUtils.copyFont(fontName + ".ttf", context, fontPath);
                    String path = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                    File file = new File(path + File.separator + "fontDownLoad", fontName + ".ttf");
                    FontFileUtils.openFontFile(context, file);
                    loadingDialog.dismiss();
                }
            }
        }
    }

    public final void initListView(View view) {
        fontListView = view.findViewById(R.id.font_list);
        // fontItems must already be filled, because the adapter receives this same list object.
        fontAdapter = new FontListAdapter(fontItems, context);
        fontAdapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), FontActivity.class);
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 10);
                // FontActivity gets a 1-based index, so row 0 is sent as 1.
                intent.putExtra("position", position + 1); //1-10
                startActivity(intent);
            }

            @Override
            public void onMoreClick(int position) {
                // Kept in a field for the reward ad callbacks, which receive no position.
                selectedIndex = position;
                isSaved = false; //初始化
                // A fresh dialog on each tap, so its listener closes over this row's position.
                loadingDialog = new LoadingDialog(getContext(), R.style.b);
                loadingDialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onCollectClick() {
                        // 获取当前保存的所有数据
                        Map<String, ?> allData = SpUtils.getAll(context, "font_save_data");
                        // A null map leaves isSaved at the false set above; an empty map sets it
                        // false explicitly.
                        if (allData != null) {
                            if (allData.size() > 0) {
                                // 遍历所有的数据
                                for (Map.Entry<String, ?> entry : allData.entrySet()) {
                                    // The key is type 10 followed by the 1-based index; for
                                    // example, row 0 gives save_data101 and row 9 gives
                                    // save_data1010.
                                    String fontKey = "save_data10" + (position + 1);
                                    if (fontKey.equals(entry.getKey())) {
                                        isSaved = true;
                                    }
                                }
                            } else {
                                isSaved = false;
                            }
                        }
                        if (isSaved) {
                            Toast.makeText(context, "已经收藏过了呦~", Toast.LENGTH_SHORT).show();
                        } else {
                            // Stores the item as JSON under the same key checked above, so a
                            // second tap on this row finds it.
                            Gson codec = new Gson();
                            String fontPath = "poster/o" + (position + 1) + ".ttf";
                            FontItem item = new FontItem(10, position + 1, fontPath, fontNames[position], "");
                            String strJson = codec.toJson(item);
                            SpUtils.put(context, "font_save_data", "save_data10" + (position + 1), strJson);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            // 发送收藏更新广播
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        }
                        // Dismissed whether or not a bookmark was added.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onDownloadClick() {
                        // Type 1 saves without opening; before the cutoff or once paid,
                        // downloadFont closes this dialog itself.
                        downloadFont(1, position);
                    }

                    @Override
                    public void onOpenClick() {
                        // 支付下载字体
                        downloadFont(2, position);
                    }
                });
                loadingDialog.show();
            }
        });
        fontListView.setAdapter(fontAdapter);
    }

    public final void initFontItems() {
        fontItemCache = new ArrayList<String>();
        fontItems = new ArrayList<FontItem>();
        // Builds one item per name with asset paths poster/o1.ttf through poster/o10.ttf; only the
        // path and names are set.
        for (int i = 0; i < fontNames.length; i++) {
            String path = "poster/o" + (i + 1) + ".ttf";
            FontItem bean = new FontItem();
            bean.setPath(path);
            bean.setName(fontNames[i]);
            bean.setDisplayName(fontNames[i]);
            fontItems.add(bean);
        }
        Log.e("font_log", "ThineFontFragment");
    }

    public final void showRewardAd() {
        // The singleton holds one preloaded ad and a loaded flag.
        adManager = RewardAdManager.getInstance();
        final TTRewardVideoAd ad = adManager.rewardVideoAd;
        // Shows the ad only when one is present and marked loaded; otherwise it asks for a retry
        // and starts loading.
        if (ad != null && adManager.loaded) {
            ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("font_log", "Callback --> rewardVideoAd show");

                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("font_log", "Callback --> rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("font_log", "Callback --> rewardVideoAd close");
                    // Starts loading the next ad, because the shown one is discarded right after
                    // showing.
                    adManager.loadAd(getContext());
                    if (loadingDialog != null) loadingDialog.dismiss();
                    // Uses selectedIndex from the last more-button tap and saves that font when
                    // the ad closes.
                    String fontPath = ((FontItem) fontItems.get(selectedIndex)).getPath();  // 拼tf下载地址
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, fontPath);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVideoComplete() {
                    Log.d("font_log", "Callback --> rewardVideoAd complete");
                    adManager.loadAd(getContext());
                }

                @Override
                public void onVideoError() {
                    Log.e("font_log", "Callback --> rewardVideoAd error");
                    // A playback error still saves the font, the same as closing the ad.
                    if (loadingDialog != null) loadingDialog.dismiss();
                    String fontPath = ((FontItem) fontItems.get(selectedIndex)).getPath();  // 拼tf下载地址
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, fontPath);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String message = "verify:" + rewardVerify + " amount:" +
                            rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("font_log", "Callback --> " + message);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                }

                @Override
                public void onSkippedVideo() {
                    Log.e("font_log", "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });

            // 显示广告
            ad.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared right after showing so the same ad object is not shown twice; the close and
            // complete callbacks start a reload.
            adManager.rewardVideoAd = null;
        } else {
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            // Preloads so that a later tap can succeed.
            adManager.loadAd(getContext());
        }

    }

    public final void showPayDialog() {
        // Built fresh on each call from downloadFont when the cutoff has passed and no payment is
        // recorded.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.k);
        // Touching outside does not close it, so the user picks one of the two options.
        dialog.setCanceledOnTouchOutside(false);
        TextView rewardAd = dialog.findViewById(R.id.G0);
        // Closes this dialog and tries the rewarded ad; the font is then saved from the ad
        // callbacks, not here.
        rewardAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showRewardAd();
            }
        });
        TextView toPay = dialog.findViewById(R.id.R0);
        toPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the order screen with no extras; downloadFont reads the pay flag from
                // preferences on the next attempt.
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }
}
