/*
 * Shows a list of nine bundled handwriting fonts from assets pen/p1.ttf to pen/p9.ttf and lets the
 * user preview, favourite, save or open each one. onCreateView fills fontList in initFontList
 * before initListView hands it to the adapter. A row tap opens FontActivity, and the more button
 * opens a LoadingDialog whose actions go to the favourites store or to downloadFont. After a fixed
 * cutoff time, downloadFont works only if a stored pay flag is set. Otherwise it calls
 * showPayDialog, which offers either a reward video through showRewardVideoAd or the order screen.
 * The fields selectedIndex and dialog carry the chosen row and the open LoadingDialog into the ad
 * callbacks.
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

import androidx.annotation.NonNull;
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

public class PenFragment extends BaseFragment {
    /**
     * Row last chosen with the more button; the reward ad callbacks read it later to pick which
     * font to save, so it must be set before showRewardVideoAd runs.
     */
    public int selectedIndex ;
    public ListView listView;
    public List items ;
    /**
     * FontItem entries built by initFontList, in the same order as fontNames, so index i in one
     * matches index i in the other.
     */
    public List fontList ;
    public FontListAdapter adapter;
    /**
     * Names in list order; entry i maps to asset pen/p(i+1).ttf and is also used as the saved file
     * name, so reordering changes which file each name refers to.
     */
    public String[] fontNames = {
            "诗柳体", "硬笔刚造", "状元风", "你是我的可爱宝贝", "你像是我的爱情",
            "诗酒趁年华", "一吻倾倒众生", "愿你所梦皆真", "罗汉硬笔"
    };
    /**
     * Result of the favourite check; it is reset to false on each more-button tap.
     */
    public boolean collected = false ;
    public RewardAdManager adManager ;
    /**
     * LoadingDialog from the latest more-button tap; downloadFont and the ad callbacks dismiss it,
     * and it is null until onMoreClick has run.
     */
    public LoadingDialog dialog ;
    public String defaultFontPath = "pen/p1.ttf" ;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_pen,container,false) ;
        // Must run before initListView, because the adapter is built from fontList.
        initFontList();
        initListView(view);
        return  view;
    }

    /**
     * A flag of 1 saves the font with saveFont; any other value copies it with copyFont and then
     * opens the copy. Both paths first check the storage permission, then compare the current time
     * with a cutoff. Before the cutoff the action runs freely; after it, the action runs only if
     * pay_result in the font_data preferences is true, and otherwise showPayDialog is shown.
     */
    public final void downloadFont(int flag ,int position) {
        // The write permission is checked only below API 33; when it is missing, the method
        // requests it and returns without doing the download, so the user has to tap the action
        // again after granting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 先判断有没有权限
            // 给出权限申请说明
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
        } else {
            // position indexes both lists, e.g. position 2 gives asset pen/p3.ttf saved as
            // 状元风.ttf.
            String url = ((FontItem) fontList.get(position)).getPath() ;
            String fontName = fontNames[position] ;
            long currentTimeMillis = System.currentTimeMillis();
            // The helper's result is multiplied by 1000 so it can be compared with
            // currentTimeMillis in milliseconds.
            long generateMillisTime = DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06") * 1000L;
            // A missing key reads as false, so an install with no stored result takes the pay
            // branch once past the cutoff.
            boolean result = (boolean) SpUtils.get(getContext(),"font_data","pay_result",false) ;
           if (flag == 1) {
               if (currentTimeMillis > generateMillisTime) {
                   if (result) {
                       FontFileUtils.saveFont(fontName + ".ttf", context, url);
                       dialog.dismiss();
                       Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                   } else {
                       showPayDialog();
                   }
               } else {
                   FontFileUtils.saveFont(fontName + ".ttf", context, url);
                   dialog.dismiss();
                   Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
               }
           }else {
               if (currentTimeMillis > generateMillisTime) {
                   if (result) {
                       FontFileUtils.copyFont(fontName + ".ttf", context, url);
                       // The file to open is built as the first external files directory plus
                       // fontDownLoad plus the same name passed to copyFont.
                       String path = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                       File fontFile = new File(path + File.separator + "fontDownLoad", fontName + ".ttf");
                       FontFileUtils.openFontFile(context, fontFile);
                       dialog.dismiss();
                   } else {
                       showPayDialog();
                   }
               } else {
                   FontFileUtils.copyFont(fontName + ".ttf", context, url);
                   String path = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                   File fontFile = new File(path + File.separator + "fontDownLoad", fontName + ".ttf");
                   FontFileUtils.openFontFile(context, fontFile);
                   dialog.dismiss();
               }

           }

        }
    }


    public final void initListView(View view) {
        listView = view.findViewById(R.id.list_view);
        adapter = new FontListAdapter(fontList, context);

        adapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            //设置列表中字体的点击事件
            @Override
            public void onItemClick(int position) {
                // FontActivity receives the name, a fixed type of 8 and a 1-based position, e.g.
                // tapping the first row sends position 1.
                Intent intent = new Intent(getActivity(), FontActivity.class);
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 8);
                intent.putExtra("position", position + 1);
                startActivity(intent);
            }
            @Override
            public void onMoreClick(int position) {
                 // Remember the row for the ad callbacks and clear any favourite result left from
                 // an earlier row.
                 selectedIndex = position ;
                 collected = false ;
                dialog = new LoadingDialog(getContext(), R.style.b);
                dialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onCollectClick() {
                        //判断是否已经添加过了
                        Map all = SpUtils.getAll(context, "font_save_data");
                        if (all != null) {
                            if (all.size() > 0) {
                                Iterator<Map.Entry<String, ?>> iterator = all.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<String, ?> entry = iterator.next();
                                    String key = "save_data8" + (position + 1);
                                    if (key.equals(entry.getKey())) {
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
                            // Stores the font as Gson JSON of a FontItem with type 8, its 1-based
                            // number, asset path and name, then sends a broadcast with action
                            // com.bralerix.fontdownload.fragment to any receiver registered for
                            // it.
                            Gson gson = new Gson();
                            String fontNumber = position + 1 + "";
                            String fontPath = "pen/p" + fontNumber + ".ttf";
                            FontItem fontData = new FontItem(8, position + 1, fontPath, fontNames[position], "");
                            String jsonData = gson.toJson(fontData);
                            String key = "save_data8" + (position + 1);
                            SpUtils.put(context, "font_save_data", key, jsonData);
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        }
                        // The dialog closes in both outcomes, whether the font was already a
                        // favourite or newly saved.
                        dialog.dismiss();
                    }

                    @Override
                    public void onDownloadClick() {
                        // Flag 1 saves the font file.
                        downloadFont(1,position);
                    }

                    @Override
                    public void onOpenClick() {
                        // Flag 2 copies the font and then opens it.
                        downloadFont(2,position);
                    }
                });
                dialog.show();
            }
        });
        listView.setAdapter(adapter);
    }
    public final void initFontList() {
        items = new ArrayList();
        fontList = new ArrayList() ;
        String firstFontPath = "pen/p" ;
        String lastFontPath = ".ttf" ;
        // Builds one FontItem per name, from path pen/p1.ttf for i = 0 up to pen/p9.ttf; the path
        // is later read from assets.
        for (int i = 0 ;i<fontNames.length ;i++) {
            int index = i + 1 ;
            String fileName = firstFontPath + (index) + lastFontPath ;
            //展示列表界面点击 通过assets path 读取资源文件中的字体
            FontItem fontItem = new FontItem() ;
            fontItem.setPath(fileName);
            fontItem.setName(fontNames[i]);
            fontItem.setDisplayName(fontNames[i]);
            fontList.add(fontItem) ;
        }
        Log.e("zhangsan","ThineFontFragment");
    }

    /**
     * Shows the preloaded reward video only when RewardAdManager holds an ad and reports it
     * loaded. Otherwise it shows a network toast and starts a new load, so a later tap can
     * succeed.
     */
    public final void showRewardVideoAd() {
        adManager = RewardAdManager.getInstance();
        if (adManager.rewardVideoAd != null && adManager.loaded) {
            adManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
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
                    // Requests the next ad, dismisses the LoadingDialog if there is one, and saves
                    // the font at selectedIndex in the same way as flag 1 of downloadFont.
                    adManager.loadAd(getContext());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String url = ((FontItem) fontList.get(selectedIndex)).getPath();
                    String fontName = fontNames[selectedIndex];
                    FontFileUtils.saveFont(fontName + ".ttf", context, url);
                    Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
                }

                @Override
                //视频播放完成回调
                public void onVideoComplete() {
                    Log.d("zhangsan", "Callback --> rewardVideoAd complete");
                    // Only starts a reload; the font is saved in onAdClose.
                    adManager.loadAd(getContext());
                }

                @Override
                public void onVideoError() {
                    Log.e("zhangsan", "Callback --> rewardVideoAd error");
                    // On a playback error the font at selectedIndex is still saved, by the same
                    // steps as onAdClose.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String url = ((FontItem) fontList.get(selectedIndex)).getPath();
                    String fontName = fontNames[selectedIndex];
                    FontFileUtils.saveFont(fontName + ".ttf", context, url);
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
            //该方法直接展示广告
            adManager.rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");

            // The manager's reference is cleared right after showing, so the same ad object is not
            // shown twice; the next call takes the else branch unless the field is set again.
            adManager.rewardVideoAd = null;
        } else {
            Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
            adManager.loadAd(getContext());
        }
    }

    /**
     * Builds a dialog that touches outside it cannot cancel. Tapping the view held in ad closes it
     * and plays the reward video, and tapping the one in payDialog closes it and opens
     * OrderActivity. The local dialog hides the LoadingDialog field, which stays open here.
     */
    public final void showPayDialog() {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.k);
        dialog.setCanceledOnTouchOutside(false);
        // 初始化视图和设置监听器
        TextView ad = dialog.findViewById(R.id.G0);
        TextView payDialog = dialog.findViewById(R.id.R0);
        ad.setOnClickListener(v -> {
            dialog.dismiss();
            showRewardVideoAd();
        });
        payDialog.setOnClickListener(view -> {
            dialog.dismiss();
            startActivity(new Intent(getActivity(), OrderActivity.class));
        });
        dialog.show();
    }

}
