/*
 * Shows a fixed list of bundled fonts and lets the user preview, save, open or favorite each one.
 * initData builds FontItem rows from two parallel arrays, and setupList binds them to the list.
 * Each row's menu opens a LoadingDialog whose buttons either call downloadFont or write a favorite
 * entry to shared preferences. downloadFont checks the storage permission; after a fixed cutoff
 * time, and with no stored pay flag, it routes to showPayDialog, which offers a reward ad
 * (showRewardAd) or the order screen. The reward path relies on selectedIndex and rewardGranted,
 * both set earlier by the menu and the ad callbacks, to know which font to save once the ad
 * closes.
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
import java.util.List;
import java.util.Map;

import adapter.FontListAdapter;

import model.FontItem;

import util.DateUtils;
import util.FontFileUtils;
import util.SpUtils;

import dialog.LoadingDialog;
import dialog.PermissionDialog;

public class HotFontFragment extends BaseFragment {
    public FontListAdapter fontAdapter;
    /**
     * Asset-relative font paths, indexed in step with fontNames. A list position selects the same
     * index in both arrays, and initData loops over fontNames.length while reading fontFiles, so
     * the two arrays must keep the same length and order.
     */
    public String[] fontFiles = {
            "hot/h1.ttf","cartoon/ct10.ttf","hot/h4.ttf","write/w2.ttf",
            "hot/h3.ttf","write/w3.ttf","hot/h2.ttf","cartoon/ct11.ttf",
            "hot/h5.ttf","write/w4.ttf","hot/h6.ttf","write/w8.ttf",
            "hot/h7.ttf","write/w12.ttf","hot/h8.ttf","write/w13.ttf",
            "hot/h9.ttf","write/w17.ttf","hot/h10.ttf","write/w22.ttf",
            "hot/h11.ttf","new/zx1.ttf","hot/h12.ttf","new/zx2.ttf",
            "hot/h13.ttf","cartoon/ct5.ttf","hot/h14.ttf","write/w23.ttf",
            "hot/h15.ttf","write/w24.ttf","hot/h16.ttf","write/w9.ttf",
            "hot/h17.ttf","thine/x1.ttf","hot/h18.ttf","cartoon/ct3.ttf",
            "hot/h19.ttf","cartoon/ct7.ttf","new/zx5.ttf","new/zx4.ttf",
            "new/zx7.ttf","new/zx12.ttf","new/zx14.ttf","write/w1.ttf",
            "write/w11.ttf","write/w26.ttf","write/w31.ttf","write/w21.ttf",
            "write/w14.ttf","write/w7.ttf","write/w18.ttf"
    };
    /**
     * Display names that also become saved file names (name + ".ttf") and favorite names. A few
     * characters are written as Unicode escapes.
     */
    public String[] fontNames={
            "汉标榜样毛笔拼音","默陌歪歪体中秋版","后浪行楷","Aa薄荷少年",
            "海蓝见鲸","Aa放课后下午茶","古线体","三叶草物语",
            "可爱の日系中文","Aa告白气球","烈火行楷","爱的目光无所不在",
            "洛神花","傲娇体","胖格体","别喝醉别流泪",
            "橘生淮南为\u67b3","东京街角的小浪漫","甜食主义","喜满体",
            "湾湾拼音体","贺岁旺财","武道家","红包来了",
            "无事小神仙","小胡子物语","侠笔笑书","\u5915禾",
            "竹林醉","初心少女体简","湾湾体","爱你穿越人海",
            "纸胶带","Aa极细黑","华光布小兜体","本墨\u7eea圆-15°",
            "白云苍狗","汉字之美棒棒糖","最好的礼物 ","Aa颜文字",
            "言叶之庭","云深不知处","以梦为马","Aa\u5498\u5498",
            "Aa丹凤体","流金岁月","小诗娱乐体","世界那么大",
            "伯乐丫丫体","Aa叹书体","樱花物语"};
    public ListView listView;
    public List<FontItem> fontItems, pendingList;
    public RewardAdManager rewardManager;
    public LoadingDialog loadingDialog;
    /**
     * favorited is recomputed on each collect click. rewardGranted carries the verify result from
     * onRewardVerify to onAdClose, which runs later.
     */
    public boolean favorited = false, rewardGranted=false;
    /**
     * Set in onMoreClick because the reward ad callbacks receive no position and read this field
     * to pick the font to save.
     */
    public int selectedIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.w, container, false);
        // initData must run before setupList, because the adapter is built from fontItems.
        initData();
        setupList(view);
        return view;
    }

    public final void setupList(View view){
        listView = view.findViewById(R.id.y);
        fontAdapter=new FontListAdapter(fontItems,context);
        //注入listener
        fontAdapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Preview launch. For row 0 it sends the name at index 0, type 6, the one-based
                // position 1 and the path "hot/h1.ttf".
                Intent intent=new Intent(getActivity(), FontActivity.class);
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 6);
                intent.putExtra("position", position+1);
                intent.putExtra("fontPath", fontFiles[position]);
                startActivity(intent);
            }

            @Override
            public void onMoreClick(int position) {
                selectedIndex=position;
                // Reset for each menu opening so a result from an earlier row does not carry over.
                favorited=false;
                loadingDialog=new LoadingDialog(getContext(),R.style.b);
                loadingDialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onDownloadClick() {
                        // Key 1 means save the font; key 2 (onOpenClick) means copy it and open
                        // it.
                        downloadFont(1,position);
                    }

                    @Override
                    public void onOpenClick() {
                        downloadFont(2,position);
                    }

                    @Override
                    public void onCollectClick(){
                        // Favorites live in the "font_save_data" preferences, keyed "save_data6"
                        // plus the one-based position. For example, row 4 maps to "save_data65".
                        // Any matching key in the scan marks the font as already favorited.
                        Map map=SpUtils.getAll(context,"font_save_data");
                        if (map!=null){
                            if (map.size()>0){
                                for(Object o:map.entrySet()){
                                    Map.Entry entry=(Map.Entry)o;
                                    if (("save_data6"+(position+1)).equals(entry.getKey())){
                                        favorited=true;
                                    }
                                }
                            }
                            else{
                                // On an empty map nothing can match. A null map leaves favorited
                                // at the false set in onMoreClick.
                                favorited=false;
                            }
                        }
                        if (favorited){
                            Toast.makeText(context, "已经收藏过了呦~", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // Builds the favorite entry with type 6, the one-based position, the
                            // path, the name and an empty last field, then stores it as Gson JSON
                            // under the same key the scan checks.
                            FontItem fontItem=new FontItem(6,position+1, fontFiles[position],fontNames[position],"");
                            String json=new Gson().toJson(fontItem);
                            SpUtils.put(context,"font_save_data","save_data6"+(position+1),json);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            // Notifies any receiver registered for this action string that a
                            // favorite was added.
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        }
                        // Runs on both branches, so the menu closes whether the favorite was new
                        // or already there.
                        loadingDialog.dismiss();
                    }
                });
                loadingDialog.show();
            }
        });
        listView.setAdapter(fontAdapter);
    }

    public final void initData(){
        pendingList=new ArrayList<>();
        fontItems=new ArrayList<>();
        for (int i=0;i<fontNames.length;i++){
            String fontFile=fontFiles[i];
            FontItem fontItem=new FontItem();
            fontItem.setPath(fontFile);
            fontItem.setName(fontNames[i]);
            fontItem.setDisplayName(fontNames[i]);
            fontItems.add(fontItem);
        }
    }

    public final void downloadFont(int key,int position){
        // The storage permission is checked only below API 33 (TIRAMISU). On newer versions this
        // block is skipped entirely.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale toast appears only when the system reports a rationale should be
            // shown, which is typically after an earlier denial.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),"android.permission.WRITE_EXTERNAL_STORAGE")){
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            PermissionDialog permissionDialog = new PermissionDialog(context, new PermissionDialog.PermissionDialogListener() {

                @Override
                public void onConfirm(Dialog dialog) {

                    // The request code 10000 identifies this request in the activity's
                    // permission-result callback.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10000);
                }

            });
            permissionDialog.show();
            // Returns without saving or opening anything, so the user has to tap again after
            // granting.
            return;
        }
        FontItem fontItem = fontItems.get(position);
        String fontPath = fontItem.getPath(),fontName=fontNames[position];
        // The cutoff string is parsed to seconds and multiplied by 1000 so it can be compared with
        // currentTimeMillis, which is in milliseconds.
        long endTime= DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06") * 1000L;
        long currentTime=System.currentTimeMillis();
        // Pay flag from the "font_data" preferences. It is false when it has never been stored.
        boolean result=(boolean)SpUtils.get(getContext(),"font_data", "pay_result",false);
        //截止日期之后，未付费则弹出付费提示
        if (key==1){
            if (currentTime > endTime) {
                if (result){
                    FontFileUtils.saveFont(fontName + ".ttf",context, fontPath);
                    loadingDialog.dismiss();
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }
                else {
                    showPayDialog();
                }
            }
            else{
                FontFileUtils.saveFont(fontName + ".ttf",context, fontPath);
                loadingDialog.dismiss();
                Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            if (currentTime > endTime) {
                if (result){
                    FontFileUtils.copyFont(fontName + ".ttf",context, fontPath);
                    // Builds the file as the first external files directory plus "fontDownLoad"
                    // plus name + ".ttf" and hands it to openFontFile. For a name such as "古线体",
                    // the path ends in fontDownLoad/古线体.ttf.
                    String rootPath=ContextCompat.getExternalFilesDirs(context,null)[0].getAbsolutePath();
                    File file=new File(rootPath+File.separator+"fontDownLoad",fontName+".ttf");
                    FontFileUtils.openFontFile(context,file);
                    loadingDialog.dismiss();
                }
                else{
                    showPayDialog();
                }
            }
            else{
                FontFileUtils.copyFont(fontName + ".ttf",context, fontPath);
                String rootPath=ContextCompat.getExternalFilesDirs(context,null)[0].getAbsolutePath();
                File file=new File(rootPath+File.separator+"fontDownLoad",fontName+".ttf");
                FontFileUtils.openFontFile(context,file);
                loadingDialog.dismiss();
            }
        }
    }
    /**
     * Shows the manager's preloaded reward video and wires its callbacks to save the font at
     * selectedIndex.
     */
    public final void showRewardAd(){
        //激励视频广告
        rewardManager= RewardAdManager.getInstance();
        // The ad is shown only when the shared manager holds an ad and reports it loaded.
        // Otherwise a toast asks the user to retry on a good network, and a load starts for the
        // next attempt.
        if (rewardManager.rewardVideoAd!=null&&rewardManager.loaded){
            rewardManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d ( "RewardAd", "Callback --> rewardVideoAd show" );
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d ( "RewardAd", "Callback --> rewardVideoAd bar click" );
                }

                @Override
                public void onAdClose() {
                    Log.d ( "RewardAd", "Callback --> rewardVideoAd close" );
                    // Starts loading the next ad as soon as this one closes.
                    rewardManager.loadAd(getContext());
                    // Saves only if onRewardVerify reported true earlier. The flag is then cleared
                    // so the next ad starts from false.
                    if (rewardGranted){
                        if (loadingDialog!=null){
                            loadingDialog.dismiss();
                        }
                        String path= fontItems.get(selectedIndex).getPath();
                        FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf",context,path);
                        Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                        rewardGranted=false;
                    }
                    else{
                        // The toast says the download failed because the whole video must be
                        // watched to earn the reward.
                        Toast.makeText(context, "下载失败，须观看整段视频才能获得奖励哦", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.d ( "RewardAd", "Callback --> rewardVideoAd complete" );
                    // Also starts a new ad load when playback completes.
                    rewardManager.loadAd(getContext());
                }

                @Override
                public void onVideoError() {
                    Log.e ( "RewardAd", "Callback --> rewardVideoAd error" );
                    if (loadingDialog!=null){
                        loadingDialog.dismiss();
                    }
                    // On a playback error the font at selectedIndex is saved and the success toast
                    // is shown, without checking rewardGranted.
                    String path= fontItems.get(selectedIndex).getPath();
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf",context,path);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                    Log.e ( "RewardAd", "Callback --> " + logString );
                    // Stored for onAdClose, which decides whether to save the font.
                    rewardGranted=rewardVerify;
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                }

                @Override
                public void onSkippedVideo() {
                    Log.e ( "RewardAd", "Callback --> rewardVideoAd has onSkippedVideo" );
                }
            });
            //在获取到广告后展示
            rewardManager.rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            // Cleared after showing so the same ad object is not shown twice. A later call reaches
            // the show branch only once the manager holds a newly loaded ad.
            rewardManager.rewardVideoAd = null;
        }
        else{
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            rewardManager.loadAd(getContext());
        }
    }
    /**
     * The pay dialog cannot be dismissed by touching outside. One button closes it and shows the
     * reward ad; the other closes it and opens OrderActivity.
     */
    public final void showPayDialog(){
        Dialog payDialog = new Dialog(context);
        payDialog.setContentView(R.layout.k);
        payDialog.setCanceledOnTouchOutside(false);
        TextView yesBtn = payDialog.findViewById(R.id.G0);
        TextView noBtn = payDialog.findViewById(R.id.R0);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
                showRewardAd();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payDialog.dismiss();
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        });
        payDialog.show();
    }
}
