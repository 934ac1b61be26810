/*
 * Shows a fixed list of fonts built from fontNames and gives each row actions: open a detail
 * screen, collect it as a favorite in shared preferences, or save or open its font file. After a
 * fixed cutoff time, saving and opening need a stored pay flag; without it a dialog offers a
 * reward video ad or the order screen. selectedPosition and loadingDialog are set when a row's
 * "more" menu opens and read later by the dialog and ad callbacks. initFontList must run before
 * initListView, because the adapter is built from fontList.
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

public class NewFontFragment extends BaseFragment {
    /**
     * Created empty in initFontList and not read anywhere else in this class.
     */
    public List downloadRecords;
    public ListView listView;
    public List<FontItem> fontList;
    public FontListAdapter fontAdapter;
    /**
     * Row order here fixes each font's 1-based number: the name at index i pairs with path
     * "new/zx(i+1).ttf" and favorite key "save_data1(i+1)".
     */
    public String[] fontNames = {
            "Aa贺岁旺财", "Aa红包来了", "Aa麦瑞可瑞斯摩思", "Aa颜文字", "Aa最好的礼物", "不凡星爵",
            "言叶之庭", "甜甜圈", "问藏书房", "Aa浮生一梦", "卑微的我喜欢遥远的你", "云深不知处", "竹下听潇梦",
            "以梦为马", "撩到喜欢的人", "星河依旧滚烫", "秋螟体", "上首夏木体"
    };
    public RewardAdManager adManager;
    public LoadingDialog loadingDialog;
    /**
     * Written in onMoreClick and read by the ad callbacks, which run after that listener has
     * returned, to know which font to save.
     */
    public int selectedPosition;
    /**
     * Reset each time a row's menu opens; onCollectClick sets it only when a matching favorite key
     * is found.
     */
    public boolean favorited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initListView passes fontList to the adapter, so the list has to exist
        // first.
        View view = inflater.inflate(R.layout.z, container, false);
        initFontList();
        initListView(view);
        return view;
    }

    /**
     * A downloadType of 1 hands the file to FontFileUtils.saveFont; any other value copies it with
     * copyFont and then opens the copy. Each branch repeats the same gate: before the cutoff
     * everyone gets the file, after it only when pay_result is true.
     */
    public final void downloadFont(int downloadType, int position) {
        // From Android 13 (TIRAMISU) on, the storage write permission is not checked and this
        // value stays granted.
        int myPermissionSate = PackageManager.PERMISSION_GRANTED;//默认是已经允许
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            myPermissionSate = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // When the permission is denied, a rationale toast may show, then PermissionDialog asks
        // for it with request code 10000. The method returns without saving, so the user has to
        // tap again once it is granted.
        if (myPermissionSate != PackageManager.PERMISSION_GRANTED) {
            //禁止 -> 显示说明
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            //弹窗申请权限
            new PermissionDialog(context, new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                }
            }).show();
            return;
        }
        String url = fontList.get(position).getPath();
        String fontFontName = fontNames[position];
        long current = System.currentTimeMillis();
        // dateToSeconds gives seconds, so it is scaled by 1000 to compare against
        // currentTimeMillis.
        long beginTime = DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06") * 1000L;
        // Falls back to false when no pay_result is stored; the cast expects a Boolean under that
        // key.
        boolean payResult = (Boolean) SpUtils.get(getContext(), "font_data", "pay_result", Boolean.FALSE);
        if (downloadType==1){
            if (current > beginTime) {
                if (payResult){
                    FontFileUtils.saveFont(fontFontName + ".ttf", context, url);
                    // loadingDialog is not null here because downloadFont is only called from that
                    // dialog's own listener.
                    loadingDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }else {
                    // The loading dialog stays open on this path; a later ad callback dismisses
                    // it.
                    showPayDialog();
                }
            } else {
                FontFileUtils.saveFont(fontFontName + ".ttf", context, url);
                loadingDialog.dismiss();
                Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
            }
        }else {
            if (current > beginTime) {
                if (payResult){
                    FontFileUtils.copyFont(fontFontName + ".ttf", context, url);
                    // Opening expects the copy in the "fontDownLoad" folder of the first external
                    // files directory, at index 0.
                    String fontsCacheDir = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                    File fontCacheFile = new File(fontsCacheDir + File.separator + "fontDownLoad", fontFontName + ".ttf");
                    FontFileUtils.openFontFile(context, fontCacheFile);
                    loadingDialog.dismiss();
                }else {
                    showPayDialog();
                }
            } else {
                FontFileUtils.copyFont(fontFontName + ".ttf", context, url);
                String fontsCacheDir = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                File fontCacheFile = new File(fontsCacheDir + File.separator + "fontDownLoad", fontFontName + ".ttf");
                FontFileUtils.openFontFile(context, fontCacheFile);
                loadingDialog.dismiss();
            }
        }
    }

    public final void initListView(View view) {
        listView = view.findViewById(R.id.y);
        fontAdapter = new FontListAdapter(fontList, context);
        fontAdapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Extras use a 1-based position. For example, tapping the third row (position 2)
                // sends fontNames[2], type 1 and position 3, matching "new/zx3.ttf".
                Intent intent = new Intent(getActivity(), FontActivity.class);
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 1);
                intent.putExtra("position", position + 1);
                startActivity(intent);
            }

            @Override
            public void onMoreClick(int position) {
                selectedPosition = position;
                favorited = false;
                // A new dialog is made for each menu open, so the listeners below capture this
                // row's position.
                loadingDialog = new LoadingDialog(getContext(), R.style.b);
                loadingDialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onCollectClick() {
                        // A favorite is stored under "save_data1" plus the 1-based position; for
                        // example, position 0 gives "save_data11". A null or empty map leaves
                        // favorited false, as reset above.
                        Map map = SpUtils.getAll(context, "font_save_data");
                        if (map != null) {
                            if (map.size() > 0) {
                                for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
                                    Map.Entry entry = (Map.Entry) iterator.next();
                                    Object keyStr = entry.getKey();
                                    if (("save_data1" + (position + 1)).equals(keyStr)) {
                                        favorited = true;
                                    }
                                }
                            } else {
                                favorited = false;
                            }
                        }
                        if (favorited) {
                            Toast.makeText(context, "已经收藏过了呦~", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            // The FontItem is rebuilt with type 1, the 1-based number, the same
                            // asset path as initFontList, the name and an empty last field, then
                            // stored as JSON.
                            FontItem data = new FontItem(1, position + 1, "new/zx" + (position + 1) + ".ttf", fontNames[position], "");
                            String json = gson.toJson(data);
                            SpUtils.put(context, "font_save_data", "save_data1" + (position + 1), json);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            // Broadcasts this action string so any registered receiver learns a
                            // favorite was added.
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onDownloadClick() {
                        // Type 1 means save the font file.
                        downloadFont(1, position);
                    }

                    @Override
                    public void onOpenClick() {
                        // Type 2 means copy the font file and then open it.
                        downloadFont(2, position);
                    }
                });
                loadingDialog.show();
            }
        });
        listView.setAdapter(fontAdapter);
    }

    public final void initFontList() {
        downloadRecords = new ArrayList();
        fontList = new ArrayList();
        for (int i = 0; i < fontNames.length; i++) {
            // For example, i = 0 gives "new/zx1.ttf". fontList indexes line up with fontNames, so
            // a single list position selects both.
            String path = "new/zx" + (i + 1) + ".ttf";
            FontItem info = new FontItem();
            info.setPath(path);
            info.setName(fontNames[i]);
            info.setDisplayName(fontNames[i]);
            fontList.add(info);
        }
    }

    /**
     * 展示已加载的激励视频广告，未就绪时提示并重新加载。
     */
    public final void showRewardAd() {
        adManager = RewardAdManager.getInstance();
        TTRewardVideoAd ttRewardVideoAd = adManager.rewardVideoAd;
        // Only shows when the manager holds an ad and its loaded flag is set; otherwise a toast
        // asks to retry and a new load starts.
        if (ttRewardVideoAd != null && adManager.loaded) {
            ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("FontAdDemo", "Callback --> rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("FontAdDemo", "Callback --> rewardVideoAd bar click");
                }

                // Closing the ad starts loading the next one, dismisses the loading dialog and
                // saves the font at selectedPosition. This happens whatever onRewardVerify
                // reported, since that callback only logs.
                @Override
                public void onAdClose() {
                    Log.d("FontAdDemo", "Callback --> rewardVideoAd close");
                    adManager.loadAd(getContext());
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String url = fontList.get(selectedPosition).getPath();
                    FontFileUtils.saveFont(fontNames[selectedPosition] + ".ttf", context, url);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVideoComplete() {
                    Log.d("FontAdDemo", "Callback --> rewardVideoAd complete");
                    adManager.loadAd(getContext());
                }

                // A playback error still saves the selected font and dismisses the dialog, the
                // same as a close.
                @Override
                public void onVideoError() {
                    Log.e("FontAdDemo", "Callback --> rewardVideoAd error");
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String url = fontList.get(selectedPosition).getPath();
                    FontFileUtils.saveFont(fontNames[selectedPosition] + ".ttf", context, url);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("FontAdDemo", "Callback --> " + logString);
                }

                // Left empty; reward delivery is not tracked here.
                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                }

                @Override
                public void onSkippedVideo() {
                    Log.e("FontAdDemo", "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });
            // Passes a custom-scene constant with the scene name "scenes_test" to the ad SDK.
            ttRewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared right after showing, so the same ad object is not shown twice; the next call
            // needs a fresh ad in the manager.
            adManager.rewardVideoAd = null;
        } else {
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            adManager.loadAd(getContext());
        }
    }

    /**
     * Offers two ways past the pay gate: watch a reward ad, or open OrderActivity. Touches outside
     * the dialog do not close it.
     */
    public final void showPayDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.k);
        dialog.setCanceledOnTouchOutside(false);
        TextView adVideo = dialog.findViewById(R.id.G0);
        adVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed first so it does not stay over the ad.
                showRewardAd();
            }
        });
        TextView pay = dialog.findViewById(R.id.R0);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Opens the order screen; this method does not change pay_result, so downloadFont
                // reads whatever value is stored on the next tap.
                Intent intent = new Intent(getActivity(), OrderActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }
}
