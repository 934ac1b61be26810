/*
 * Shows a list of calligraphy fonts bundled as callig/s1.ttf to callig/s11.ttf and lets the user
 * open, favourite or download each one. onCreateView builds fontList from fontNames and then binds
 * it to the ListView. Tapping a row opens FontActivity. The "more" action opens a LoadingDialog
 * whose buttons either favourite the font in shared preferences or pass it to downloadFont.
 * downloadFont checks the storage permission, then saves the font, or copies and opens it, unless
 * a non-VIP user is past the cutoff time, in which case showOrderDialog offers a rewarded ad or
 * OrderActivity. selectedPosition and loadingDialog are shared between the list callbacks and the
 * ad callbacks, so the "more" action must run before showRewardAd.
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
import java.util.Set;

import adapter.FontListAdapter;

import model.FontItem;

import util.DateUtils;
import util.FontFileUtils;
import util.SpUtils;

import dialog.LoadingDialog;
import dialog.PermissionDialog;

public class CalligraphyFragment extends BaseFragment {

    public ListView listView;
    public FontListAdapter fontAdapter;
    public List pendingFontList;
    /**
     * Raw list of FontItem. Index i matches fontNames[i] and the asset callig/s(i+1).ttf, so every
     * adapter position indexes both.
     */
    public List fontList;
    public RewardAdManager adManager;
    /**
     * Zero-based row recorded by onMoreClick. The ad callbacks read it later, after the click that
     * set it has finished.
     */
    public int selectedPosition;
    /**
     * Replaced on every "more" tap. downloadFont and the ad callbacks dismiss whichever dialog was
     * created last.
     */
    public LoadingDialog loadingDialog;
    /**
     * Reset to false on each "more" tap and set to true while scanning the favourites if this
     * row's key is already stored.
     */
    public boolean collected = false;

    /**
     * The order sets the numbering: entry i maps to asset callig/s(i+1).ttf and to favourite key
     * save_data3(i+1). Reordering changes which file and which saved favourite a name refers to.
     */
    public String[] fontNames = {
            "Aa美人篆",
            "青鸟华光简隶变",
            "汉鼎简行书",
            "硬笔行书字库",
            "中国龙莹篆体",
            "钟齐流江硬笔草体",
            "迷你简小隶书",
            "英章行书",
            "全新硬笔隶书简",
            "禹卫书法隶书简体",
            "今昔青隶"
    };

    /**
     * Overwritten on every pass of initFontList, so it ends as callig/s11.ttf.
     */
    public String fontFileName = "callig/s1.ttf";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.q, container, false);
        //初始化字体数据
        initFontList();
        //绑定数据
        bindListView(view);
        return view;
    }


    /**
     * Must run after initFontList, because the adapter is built from the fontList reference.
     */
    public final void bindListView(View view) {
        listView = view.findViewById(R.id.y);
        fontAdapter = new FontListAdapter(fontList, context);
        //设置字体点击监听
        fontAdapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), FontActivity.class);
                intent.putExtra("name", fontNames[position]);
                // One-based position, matching the file numbering s1 to s11. Type 3 is the same
                // value used in the favourite key prefix and in the FontItem stored below.
                intent.putExtra("position", position + 1);
                intent.putExtra("type",3);
                startActivity(intent);
            }

            @Override
            public void onMoreClick(int position) {
                //记录当前点击的position
                selectedPosition = position;
                // Resetting here stops a previous row's result from blocking a favourite for this
                // row.
                collected = false;
                loadingDialog = new LoadingDialog(getContext(), R.style.b);
                loadingDialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    //点击收藏
                    @Override
                    public void onCollectClick() {
                        //取出已收藏的全部数据
                        Map map = SpUtils.getAll(context, "font_save_data");


                        if (map != null) {
                            //判断当前字体是否已经收藏过
                            if (map.size() > 0) {
                                // Compares whole keys with equals, so row 0 ("save_data31") and
                                // row 10 ("save_data311") do not clash even though one key is a
                                // prefix of the other.
                                Set<Map.Entry> entryset = map.entrySet();
                                for (Map.Entry entry : entryset) {
                                    if (("save_data3" + (position + 1)).equals(entry.getKey())) {
                                        collected = true;//如果已经收藏过了，不去收藏了
                                    }
                                }
                            } else {
                                collected = false;
                            }

                        }
                        // When the key is absent, the FontItem is serialised with Gson and stored
                        // under that key. The value saved is JSON, not a URL. The asset path is
                        // rebuilt the same way initFontList builds it.
                        if (!collected) {
                            //把当前点击的数据保存到本地，这样下次进来可以把这些数据加载出来
                            //注意key不能一样，否则会被覆盖掉
                            Gson codec = new Gson();
                            String url = codec.toJson(new FontItem(3, (position + 1), "callig/s" + (position + 1) + ".ttf", fontNames[position], ""));
                            SpUtils.put(context, "font_save_data", "save_data3" + (position + 1), url);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            //发送一条广播 通知收藏数据发生改变
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        } else {
                            Toast.makeText(context, "已经收藏过了呦~", Toast.LENGTH_SHORT).show();
                        }

                        // Runs on both paths, so the dialog closes whether or not a new favourite
                        // was written.
                        loadingDialog.dismiss();

                    }

                    //点击广告下载
                    @Override
                    public void onDownloadClick() {
                        // Uses the position captured from onMoreClick. Type 1 saves the font and
                        // type 2 copies it and opens it.
                        downloadFont(1,position);
                    }

                    //点击购买下载
                    @Override
                    public void onOpenClick() {
                        downloadFont(2,position);
                    }
                });
                loadingDialog.show();
            }
        });

        listView.setAdapter(fontAdapter);
    }

    /**
     * 下载字体并且保存到指定目录（广告下载方式或者是购买下载的方式）
     *
     * @param downloadType 1:广告下载  2 购买下载
     * @param position     position
     */
    public final void downloadFont(int downloadType, int position) {
        // On Android 13 and later the permission is treated as granted, so execution always goes
        // straight to the download branch there.
        int permissionCheck;
        /**
         读写存储器， android 13 拆分权限
         新增了 READ_MEDIA_AUDIO、READ_MEDIA_IMAGES、READ_MEDIA_VIDEO
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionCheck = PackageManager.PERMISSION_GRANTED;
        } else {
            permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // When the permission is missing, the optional rationale toast is followed by
        // PermissionDialog. Confirming requests the permission with code 10000, but this method
        // does not retry the download, so the user has to tap again.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            new PermissionDialog(context, new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                }
            }).show();
        } else {
            //获取选中位置对应的完整的字体名称和URL
            String url = ((FontItem) fontList.get(position)).getPath();
            // The display name becomes the saved file name, for example fontNames[0] plus ".ttf".
            String name = fontNames[position];
            //规定日期之前可以直接下载
            long currBeforDate = System.currentTimeMillis();
            //规定日期
            String calendarTime = "2024-09-06";
            // Multiplied by 1000 so it can be compared in milliseconds with
            // System.currentTimeMillis().
            long calendarBeforDate = DateUtils.dateToSeconds("yyyy-MM-dd", calendarTime) * 1000L;

            //当前日期 > 规定日期，弹出购买弹窗
            //是否开通了VIP 权限 默认 false
            Boolean payResult = (Boolean) SpUtils.get(getContext(), "font_data", "pay_result", Boolean.FALSE);
            //未开通VIP，超过规定日期需要付费下载 否则直接下载，不用购买
            if (!payResult) {
                //对于不同下载方式的处理
                if (downloadType == 1) {
                    // Strictly later than the cutoff; a time equal to the cutoff still downloads
                    // for free. When the order dialog is shown instead, loadingDialog stays open
                    // until an ad callback dismisses it.
                    if (currBeforDate > calendarBeforDate) {
                        //超过规定日期，弹出收费提示框
                        showOrderDialog();
                    } else {
                        // Saves into the fontDownLoad folder named in the toast, then closes the
                        // dialog.
                        FontFileUtils.saveFont(name + ".ttf", context, url);
                        loadingDialog.dismiss();
                        Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //采用购买下载
                    if (currBeforDate > calendarBeforDate) {
                        //超过规定日期，弹出收费提示框
                        showOrderDialog();
                    } else {
                        FontFileUtils.copyFont(name + ".ttf", context, url);
                        // Rebuilds the target from the first app-specific external files directory
                        // plus fontDownLoad and name.ttf, and passes it to openFontFile.
                        String path = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                        File file = new File(path + File.separator + "fontDownLoad", name + ".ttf");
                        FontFileUtils.openFontFile(context, file);
                        loadingDialog.dismiss();
                    }
                }
            } else {
                //用户开通了VIP，直接下载即可
                if (downloadType == 1) {
                    // The VIP branch does the same as the free-period branch, without checking the
                    // time.
                    FontFileUtils.saveFont(name + ".ttf", context, url);
                    loadingDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                } else {
                    FontFileUtils.copyFont(name + ".ttf", context, url);
                    String path = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                    File file = new File(path + File.separator + "fontDownLoad", name + ".ttf");
                    FontFileUtils.openFontFile(context, file);
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * Builds all 11 items in the fontNames order. For example, i=2 gives path callig/s3.ttf with
     * name and display name both set to fontNames[2].
     */
    public final void initFontList() {
        pendingFontList = new ArrayList();
        fontList = new ArrayList();
        for (int i = 0; i < fontNames.length; i++) {
            fontFileName = "callig/s" + (i + 1) + ".ttf";
            FontItem item = new FontItem();
            item.setPath(fontFileName);
            item.setName(fontNames[i]);
            item.setDisplayName(fontNames[i]);
            fontList.add(item);
        }
        Log.e("fontlog", "CalligraphyFragment");
    }

    /**
     * 点击下载按钮，显示激励广告
     */
    public final void showRewardAd() {
        // Uses the shared manager instance. The ad is shown only when an ad object exists and the
        // loaded flag is set.
        adManager = RewardAdManager.getInstance();
        if (adManager.rewardVideoAd != null && adManager.loaded) {
            //在获取到广告后展示
            adManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("fontlog", "Callback --> rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("fontlog", "Callback --> rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("fontlog", "Callback --> rewardVideoAd close");
                    //重新加载下一个激励广告视频
                    adManager.loadAd(getContext());
                    //下载页面关闭
                    if (loadingDialog != null) {
                        // The dismiss is guarded because showRewardAd can run before any "more"
                        // tap has created a dialog.
                        loadingDialog.dismiss();
                    }

                    //获取选中位置对应的完整的字体URL
                    String url = ((FontItem) fontList.get(selectedPosition)).getPath();
                    // On close, the font for selectedPosition is saved and the next ad is
                    // requested first, so a later showRewardAd can find it.
                    FontFileUtils.saveFont(fontNames[selectedPosition] + ".ttf", context, url);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                //视频出错
                @Override
                public void onVideoError() {
                    Log.e("fontlog", "Callback --> rewardVideoAd error");
                    //下载页面关闭
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    //获取选中位置对应的完整的字体URL
                    String url = ((FontItem) fontList.get(selectedPosition)).getPath();
                    // The error path also dismisses the dialog and saves the font at
                    // selectedPosition, just as close does.
                    FontFileUtils.saveFont(fontNames[selectedPosition] + ".ttf", context, url);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    // Collects every reward field into one string so a single log line shows the
                    // whole verification result.
                    String msg = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("fontlog", "Callback --> " + msg);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                }

                @Override
                public void onSkippedVideo() {
                    //用户跳过了广告，不支持下载
                    Log.e("fontlog", "Callback --> rewardVideoAd has onSkippedVideo");
                }

                @Override
                public void onVideoComplete() {
                    //用户完整的看完了广告
                    Log.d("fontlog", "Callback --> rewardVideoAd complete");
                    //重新加载下一个激励广告视频
                    adManager.loadAd(getContext());
                }

            });
            //展示激励视频广告，scenes_test 是场景ID
            adManager.rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Clearing the field after show sends the next showRewardAd call to the else branch
            // until rewardVideoAd is set again.
            adManager.rewardVideoAd = null;
        } else {
            // No ready ad: the user is told to retry and a reload is started, so a later tap may
            // succeed.
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            //重新加载广告
            adManager.loadAd(getContext());
        }
    }


    /**
     * 收费过期提示框
     */
    public final void showOrderDialog() {
        // Touching outside the dialog does not close it, so the user has to choose between the ad
        // button and the VIP button.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.k);
        dialog.setCanceledOnTouchOutside(false);
        // The ad button closes this dialog before showRewardAd, so the ad is not displayed behind
        // an open dialog.
        TextView tvAd = dialog.findViewById(R.id.G0);
        tvAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showRewardAd();
            }
        });

        // The VIP button opens OrderActivity. The pay_result flag that downloadFont reads decides
        // whether later downloads skip the time check.
        TextView tvVip = dialog.findViewById(R.id.R0);
        tvVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        });

        //显示弹框
        dialog.show();
    }

}
