/*
 * Shows a list of English fonts bundled as app assets and lets the user preview, favorite, save or
 * open each one. onCreateView builds the items, then binds them to a list whose row clicks open a
 * preview screen and whose "more" clicks open an action dialog. Saving and opening go through
 * downloadFont, which checks storage permission and then a time and payment gate. Past the cutoff,
 * unpaid users get an unlock dialog offering a reward video or a purchase screen. Ad callbacks run
 * later and read selectedIndex and loadingDialog, which onMoreClick sets first.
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

public class EnglishFontFragment extends BaseFragment {
    /**
     * Display names in list order; index i pairs with the asset eng/t(i+1), so reordering this
     * array changes which file each name saves.
     */
    private String[] fontNames = {"ARBEI BERRY","Andromeda", "Brilganttyne","Cheerful Day", "Chinchilla Regular","Delisha", "Demon Blade","Dovetail Demo", "Famous Idol Demo Display", "Handrush Demo", "Hovden Stitch",
            "Lighten Up Demo", "Lomario Demo", "mangifera", "NATURE green Italic", "Northline", "Plularius Demo", "Quillbacks Demo", "Rosseta", "Simple Script", "Sinethar", "Sweety Sunshine", "Tarantula", "Vanberg Free Regular", "Whether Fark Demo", "Welcome Valentine", "Thumb","Realistic","Raider Heavy","Qualitative" };
    private ListView fontListView;
    /**
     * Raw list of FontItem objects built by initFontList; callers cast each element back to
     * FontItem.
     */
    private List fontItems;
    private List selectedFontItems;
    private FontListAdapter fontAdapter;
    /**
     * Written by onMoreClick before any dialog opens, because the reward ad callbacks run later
     * and use it to pick the font to save.
     */
    private int selectedIndex;// 被选中的字体
    private boolean favorited = false; // 默认未收藏
    /**
     * Scratch value reused by initFontList and the favorite action; downloadFont declares its own
     * local of the same name instead.
     */
    private String fontPath = "eng/t1.ttf";//字体路径
    /**
     * Recreated on each "more" click; the download paths and ad callbacks dismiss it, and it stays
     * open behind the unlock dialog until an ad callback closes it.
     */
    private LoadingDialog loadingDialog;
    private RewardAdManager rewardAdManager;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initFontList must run before initListView because the adapter is built from fontItems.
        View rootView = inflater.inflate(R.layout.s, container, false);
        initFontList();
        initListView(rootView);
        return rootView;
    }

    /**
     * 下载相关字体,包含多种检查逻辑
     *              1，用户权限 2，是否下载类型
     */
    private void downloadFont(int type, int position) {
        // 检查是否已经授予了存储权限
        int writePermissionCheck = PackageManager.PERMISSION_GRANTED;
        // Android 13 以下才检查写存储权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on the check is skipped and the value stays PERMISSION_GRANTED, so
            // those devices go straight to the download branch.
            writePermissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            // 如果是拒绝授权则弹出弹窗提示用户授予权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // 权限申请弹窗
            PermissionDialog permissionDialog = new PermissionDialog(context, new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // Requested through the activity, so the result reaches the activity's
                    // permission callback under code 10000, not this fragment.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                }
            });
            permissionDialog.show();
        } else {
            // position comes from the adapter, so it indexes fontItems and fontNames alike.
            String fontPath = ((FontItem) fontItems.get(position)).getPath();
            String savePath = fontNames[position];//保存字体名
            //当前时间
            long today = System.currentTimeMillis();
            //到期日
            long endday = DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06") * 1000L;
            // Purchase flag from the "font_data" preferences; it defaults to false when never
            // written.
            boolean payResult = (boolean) SpUtils.get(getContext(), "font_data", "pay_result", false);
            // type 1 saves the font; any other value (the open action passes 2) copies it and
            // opens it.
            if (type == 1) {
                // Before or at the cutoff (endday converted from seconds to milliseconds) every
                // font is free; after it, only a stored purchase lets the save go through.
                if (today<=endday) {
                    // The saved name always ends in .ttf, even when the asset is an .otf such as
                    // eng/t26.otf.
                    FontFileUtils.saveFont(savePath + ".ttf", context, fontPath);
                    loadingDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                } else if (!payResult){ //弹出解锁弹窗
                    showUnlockDialog();
                } else {
                    FontFileUtils.saveFont(savePath + ".ttf", context, fontPath);
                    loadingDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (today<=endday) {
                    //保存到fontDownLoad文件夹下,再从那里取出该文件
                    FontFileUtils.copyFont(savePath + ".ttf", context, fontPath);
                    // The first entry of getExternalFilesDirs is the primary app-specific external
                    // directory; the file is rebuilt from that directory, "fontDownLoad" and the
                    // saved name.
                    File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
                    String externalStoragePath = externalDirs[0].getAbsolutePath();
                    File fontFile = new File(externalStoragePath + File.separator + "fontDownLoad", savePath + ".ttf");
                    FontFileUtils.openFontFile(context, fontFile);
                    loadingDialog.dismiss();
                }else if (!payResult){
                    showUnlockDialog();
                } else {
                    FontFileUtils.copyFont(savePath + ".ttf", context, fontPath);
                    File[] externalDirs = ContextCompat.getExternalFilesDirs(context, null);
                    String externalStoragePath = externalDirs[0].getAbsolutePath();
                    File fontFile = new File(externalStoragePath + File.separator + "fontDownLoad", savePath + ".ttf");
                    FontFileUtils.openFontFile(context, fontFile);
                    loadingDialog.dismiss();
                }
            }
        }
    }

    /**
     * 观看奖励广告
     */
    private void showRewardAd() {
        // The manager is a shared singleton, so the loaded ad and its flag may have been filled
        // elsewhere.
        rewardAdManager = RewardAdManager.getInstance();
        if (rewardAdManager.rewardVideoAd != null && rewardAdManager.loaded) {
            rewardAdManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("zhangsan", "Callback --> rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("zhangsan", "Callback --> rewardVideoAd bar click");
                }

                @Override
                public void onAdClose() {
                    Log.d("zhangsan", "Callback --> rewardVideoAd close");
                    // Starts loading the next ad so a later unlock has one ready.
                    rewardAdManager.loadAd(getContext());
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // Uses selectedIndex, not a captured position, so the font is the one last
                    // picked with the "more" action.
                    String fontPath = ((FontItem) fontItems.get(selectedIndex)).getPath();
                    String filename = fontNames[selectedIndex] + ".ttf";
                    FontFileUtils.saveFont(filename, context, fontPath);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onVideoComplete() {
                    Log.d("zhangsan", "Callback --> rewardVideoAd complete");
                    // The reload also runs here, so a finished video triggers a reload and closing
                    // it then triggers another.
                    rewardAdManager.loadAd(getContext());
                }

                @Override
                public void onVideoError() {
                    Log.e("zhangsan", "Callback --> rewardVideoAd error");
                    if (loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    String fontPath = ((FontItem) fontItems.get(selectedIndex)).getPath();
                    String filename = fontNames[selectedIndex] + ".ttf";
                    FontFileUtils.saveFont(filename, context, fontPath);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e("zhangsan", "Callback --> " + logString);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                }

                @Override
                public void onSkippedVideo() {
                    Log.e("zhangsan", "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });
            // Shown on the host activity under a custom scene; the manager's reference is cleared
            // right after so the same ad object is not shown twice.
            rewardAdManager.rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            rewardAdManager.rewardVideoAd = null;
        } else {
            // With no ready ad the user is asked to retry and a fresh load starts, so a later tap
            // can succeed.
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            rewardAdManager.loadAd(getContext());
        }
    }

    /**
     * 初始化列表
     */
    private void initListView(View rootView) {
        fontListView = rootView.findViewById(R.id.y);
        fontAdapter = new FontListAdapter(fontItems, context);//传入字体列表
        fontAdapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //item点击
                Intent intent = new Intent(getActivity(), FontActivity.class);
                // Preview screen gets the name, type 2 for this English list, and a 1-based
                // position, e.g. row 0 is sent as 1.
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 2);
                intent.putExtra("position", position + 1);
                startActivity(intent);
            }

            @Override
            public void onMoreClick(int position) {
                selectedIndex = position;
                // Reset on each "more" click so the favorite check starts from false.
                favorited = false;
                // 弹出操作弹窗
                loadingDialog = new LoadingDialog(getContext(), R.style.b);
                loadingDialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onCollectClick() {
                        // All saved favorites; a key "save_data2" + (position + 1) marks this
                        // font, e.g. row 0 is "save_data21".
                        Map<String, ?> stringStringMap = SpUtils.getAll(context, "font_save_data");
                        if (stringStringMap != null) {
                            // favorited is set only by an exact key match; any other key leaves it
                            // false.
                            if (stringStringMap.size()>0){
                                for (Map.Entry<String, ?> entry : stringStringMap.entrySet()) {
                                    //position是字体下标，这里+1
                                    if (("save_data2"+(position+1)).equals(entry.getKey())){
                                        favorited = true;
                                    }
                                }
                            } else {
                                favorited = false;
                            }
                        }
                        // 已收藏则提示，否则保存收藏
                        if (favorited){
                            Toast.makeText(context, "已经收藏过了呦~", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            // Same extension rule as initFontList: rows 0-24 use .ttf, later rows
                            // use .otf, e.g. row 25 gives eng/t26.otf.
                            if (position<25){
                                fontPath = "eng/t"+(position+1)+".ttf";
                            } else {
                                fontPath = "eng/t"+(position+1)+".otf";
                            }
                            // Stored as JSON with type 2 and the 1-based position, matching the
                            // key written below.
                            FontItem item = new FontItem(2, (position + 1), fontPath, fontNames[position], "");
                            String json = gson.toJson(item);
                            SpUtils.put(context, "font_save_data", "save_data2"+(position+1), json);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            // Announces the change with this action string so receivers of it can
                            // reload favorites.
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onDownloadClick() {
                        // The download button leaves the dialog open here; downloadFont dismisses
                        // it on success.
                        downloadFont(1, position);
                    }

                    @Override
                    public void onOpenClick() {
                        downloadFont(2, position);
                    }
                });
                loadingDialog.show();
            }
        });
        fontListView.setAdapter(fontAdapter);
    }

    /**
     * 初始化数据
     */
    private void initFontList() {
        selectedFontItems = new ArrayList<>();
        fontItems = new ArrayList<>();
        // Builds one FontItem per name, in the same order as fontNames.
        for (int i=0;i<fontNames.length;i++){
            if (i<25){
                fontPath = "eng/t"+(i+1)+".ttf";
            } else {
                fontPath = "eng/t"+(i+1)+".otf";
            }
            FontItem item = new FontItem();
            item.setPath(fontPath);
            item.setName(fontNames[i]);
            item.setDisplayName(fontNames[i]);
            fontItems.add(item);
        }
        Log.e("zhangsan","EnglishFontFragment");
    }

    /**
     * 显示解锁弹窗
     */
    private void showUnlockDialog(){
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.k);
        // Touching outside does not cancel it; the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_add = dialog.findViewById(R.id.G0);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Watching a reward video is one unlock path; the font is saved from the ad
                // callbacks, not here.
                showRewardAd();
            }
        });
        TextView tv_buy = dialog.findViewById(R.id.R0);
        tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The other path opens the purchase screen, where the pay_result flag read by
                // downloadFont is presumably set.
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        });
        dialog.show();
    }

}
