/*
 * Lists a fixed catalogue of bundled handwriting fonts and lets the user preview, bookmark, save
 * or open each one. initFontItems builds one FontItem per name, and initListView binds the items
 * to a FontListAdapter. A row's more-action opens a LoadingDialog whose callbacks either bookmark
 * the font into shared preferences or call downloadFont. downloadFont checks storage permission, a
 * fixed cutoff date and a stored payment flag, and otherwise falls back to showUnlockDialog, which
 * leads to a reward video or to OrderActivity. selectedIndex, saved and progressDialog carry the
 * chosen row between these steps, so onMoreClick must run before any download or ad callback reads
 * them.
 */
package com.bralerix.fontdownload.fragment;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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

public class WriteFragment extends BaseFragment {
    /**
     * Order is significant: entry i is paired with the asset "write/w(i+1).ttf", is used as the
     * saved file name plus ".ttf", and is looked up by list position everywhere below.
     */
    public String[] fontNames = new String[]{
            "Aa\u5498\u5498",
            "Aa\u8584\u8377\u5c11\u5e74",
            "Aa\u653e\u8bfe\u540e\u4e0b\u5348\u8336",
            "Aa\u544a\u767d\u6c14\u7403",
            "Aa\u8292\u5c0f\u679c",
            "Ru\u6162\u6162\u559c\u6b22\u4f60",
            "Aa\u53f9\u4e66\u4f53",
            "\u7231\u7684\u76ee\u5149\u65e0\u6240\u4e0d\u5728",
            "\u7231\u4f60\u7a7f\u8d8a\u4eba\u6d77",
            "\u963f\u7f8e\u4e66\u4fe1\u4f53",
            "Aa\u4e39\u51e4\u4f53",
            "\u50b2\u5a07\u4f53",
            "\u522b\u559d\u9189\u522b\u6d41\u6cea",
            "\u4f2f\u4e50\u4e2b\u4e2b\u4f53",
            "\u57ce\u5357\u82b1\u5f00",
            "\u98de\u6d41\u4f53",
            "\u4e1c\u4eac\u8857\u89d2\u7684\u5c0f\u6d6a\u6f2b",
            "\u6a31\u82b1\u7269\u8bed",
            "\u65f6\u5149\u6162\u6162\u8d70",
            "\u6211\u9038\u6e05\u6668\u4f53",
            "\u4e16\u754c\u90a3\u4e48\u5927",
            "\u559c\u6ee1\u4f53",
            "\u5915\u79be",
            "\u521d\u5fc3\u5c11\u5973\u4f53\u7b80",
            "\u4eca\u5929\u4e91\u6735\u6709\u70b9\u751c",
            "\u6d41\u91d1\u5c81\u6708",
            "\u901d\u8005\u5982\u65af",
            "\u51cc\u6c0f\u968f\u624b\u4f53",
            "\u4e1c\u4e34\u78a3\u77f3",
            "\u590f\u65e5\u708e\u708e",
            "\u5c0f\u8bd7\u5a31\u4e50\u4f53"
    };

    public ListView listView;
    public FontListAdapter adapter;
    /**
     * Built by initFontItems in the same order as fontNames, so a list position indexes both
     * arrays alike.
     */
    public List<FontItem> fontItems;
    public List<FontItem> tempList;

    /**
     * Row chosen in onMoreClick; the reward video callbacks read it later to know which font to
     * save.
     */
    public int selectedIndex;
    public RewardAdManager rewardAdManager;

    /**
     * Builds the item list before the list view, because initListView hands fontItems to the
     * adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_write, container, false);
        initFontItems();
        initListView(view);
        return view;
    }

    /**
     * type 1 saves the font file; any other type copies it and opens it. index must be a valid
     * row, and progressDialog must already exist, since it is set in onMoreClick, the only caller
     * path here.
     */
    public final void downloadFont(int type, int index) {
        int permission = ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE);
        // From API 33 the permission check is skipped and the write goes ahead; below that the
        // permission must already be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || permission == PackageManager.PERMISSION_GRANTED) {
            // 写入本地
            String fontUrl = fontItems.get(index).getPath();
            String fontName = fontNames[index];


            long timeMillis = System.currentTimeMillis();
            // The cutoff is converted from seconds to milliseconds so it can be compared with
            // currentTimeMillis; before it, both branches proceed without checking payment.
            long endTime = DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06") * 1000; // 乘以1000以转换为毫秒
            // Read from the "font_data" preferences file, defaulting to false when never stored.
            boolean isPaySuccess = (boolean) SpUtils.get(getContext(), "font_data", "pay_result", false);
            // 获得激励
            if (type == 1) {

                // After the cutoff, only a stored successful payment allows the save. Otherwise
                // the unlock dialog is shown and the loading dialog stays open, so the reward
                // callbacks can dismiss it later.
                if (timeMillis > endTime) {
                    if (isPaySuccess) {
                        FontFileUtils.saveFont(fontName + ".ttf", context, fontUrl);
                        progressDialog.dismiss();
                        Toast.makeText(context, "\u4e0b\u8f7d\u6210\u529f\uff0c\u4fdd\u5b58\u4e8efontDownLoad\u6587\u4ef6\u5939\u4e0b", Toast.LENGTH_SHORT).show();
                    } else {
                        showUnlockDialog();
                    }
                } else {
                    FontFileUtils.saveFont(fontName + ".ttf", context, fontUrl);
                    progressDialog.dismiss();
                    Toast.makeText(context, "\u4e0b\u8f7d\u6210\u529f\uff0c\u4fdd\u5b58\u4e8efontDownLoad\u6587\u4ef6\u5939\u4e0b", Toast.LENGTH_SHORT).show();

                }
            } else {

                // Same date and payment gate as the save branch, but the font is copied and then
                // opened instead.
                if (timeMillis > endTime) {
                    if (isPaySuccess) {
                        FontFileUtils.copyFont(fontName + ".ttf", context, fontUrl);
                        // The copied file is expected in "fontDownLoad" under the first external
                        // files directory, so the path is rebuilt here to hand that file to
                        // openFontFile.
                        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
                        String absolutePath = externalFilesDirs[0].getAbsolutePath();
                        File toFile = new File(absolutePath + File.separator + "fontDownLoad", fontName + ".ttf");
                        FontFileUtils.openFontFile(context, toFile);
                        progressDialog.dismiss();
                    } else {
                        showUnlockDialog();
                    }
                } else {

                    FontFileUtils.copyFont(fontName + ".ttf", context, fontUrl);
                    File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
                    String absolutePath = externalFilesDirs[0].getAbsolutePath();
                    File toFile = new File(absolutePath + File.separator + "fontDownLoad", fontName + ".ttf");
                    FontFileUtils.openFontFile(context, toFile);
                    progressDialog.dismiss();
                }
            }
        } else {
            //不同意授权
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_EXTERNAL_STORAGE)) {
                // The explanation toast is shown only when the system reports that the user denied
                // the permission before; the request is made either way.
                Toast.makeText(getContext(), "\u8bf7\u5f00\u901a\u76f8\u5173\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u672c\u5e94\u7528\uff01", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, 10000);    //第二个参数是一个字符串数组，里面是一组或多组申请的权限

        }
    }

    /**
     * Connects the adapter's row callbacks: a plain click previews the font, and the more-action
     * opens the bookmark and download dialog.
     */
    public final void initListView(View view) {
        listView = view.findViewById(R.id.list_view);
        adapter = new FontListAdapter(fontItems, context);
        adapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // FontActivity receives the name, a category value of 7 and a 1-based position, so
                // row 0 is sent as position 1.
                Intent intent = new Intent(getActivity(), FontActivity.class);
                intent.putExtra("name", fontNames[position]);
                intent.putExtra("type", 7);
                intent.putExtra("position", (position + 1));
                startActivity(intent);
            }

            // Each press makes a new LoadingDialog and resets saved, so the duplicate check below
            // starts fresh for this row.
            @Override
            public void onMoreClick(int position) {

                selectedIndex = position;
                saved = false;
                //显示加载
                progressDialog = new LoadingDialog(getContext(), R.style.b);
                progressDialog.setListener(new LoadingDialog.LoadingDialogListener() {
                    @Override
                    public void onCollectClick() {
                        // The bookmark key is "save_data7" plus the 1-based position, so row 2
                        // uses "save_data73". The scan sets saved only when that exact key exists;
                        // a null map leaves it false.
                        Map<String, String> fontSaveMap = SpUtils.getAll(context, "font_save_data");
                        if (fontSaveMap != null) {
                            if (fontSaveMap.size() > 0) {
                                for (Map.Entry<String, String> entry : fontSaveMap.entrySet()) {
                                    if (("save_data7" + (position + 1)).equals(entry.getKey())) {
                                        saved = true;
                                    }
                                }
                            } else {
                                saved = false;
                            }
                        }
                        if (saved) {
                            Toast.makeText(context, "\u5df2\u7ecf\u6536\u85cf\u8fc7\u4e86\u5466~", Toast.LENGTH_SHORT).show();
                        } else {
                            // The stored item uses the same category 7, position and asset path as
                            // the preview and list, so the bookmark can be resolved back to this
                            // font.
                            FontItem fontItem = new FontItem(7, (position + 1), "write/w" + (position + 1) + ".ttf", fontNames[position], "");
                            Gson gson = new Gson();
                            String json = gson.toJson(fontItem);
                            SpUtils.put(context, "font_save_data", "save_data7" + (position + 1), json);
                            Toast.makeText(context, "\u6536\u85cf\u6210\u529f", Toast.LENGTH_SHORT).show();
                            // Broadcasts with this package action so other screens can refresh
                            // their bookmark lists.
                            getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
                        }

                        // Dismissed in both branches, so the dialog closes whether or not the font
                        // was already bookmarked.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onDownloadClick() {
                        //激励下载
                        downloadFont(1, position);
                    }

                    @Override
                    public void onOpenClick() {
                        //付费下载
                        downloadFont(2, position);
                    }
                });
                progressDialog.show();

            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * Fills fontItems with a path, name and display name for each font; for index 0 the path is
     * "write/w1.ttf".
     */
    public final void initFontItems() {
        tempList = new ArrayList<>();
        fontItems = new ArrayList<>();
        for (int i = 0; i < fontNames.length; i++) {
            String path = "write/w" + (i + 1) + ".ttf";
            FontItem fontItem = new FontItem();
            fontItem.setPath(path);
            fontItem.setName(fontNames[i]);
            fontItem.setDisplayName(fontNames[i]);
            fontItems.add(fontItem);
        }

    }

    /**
     * Uses the shared RewardAdManager instance and shows its ad only when one is present and
     * marked loaded. Otherwise the user is told to retry and a new load starts.
     */
    public final void showRewardVideo() {
        rewardAdManager = RewardAdManager.getInstance();
        TTRewardVideoAd mttRewardVideoAd = rewardAdManager.rewardVideoAd;
        if (mttRewardVideoAd != null && rewardAdManager.loaded) {
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                @Override
                public void onAdShow() {
                    Log.d("RewardVideo", "Callback --> rewardVideoAd show");
                }

                @Override
                public void onAdVideoBarClick() {
                    Log.d("RewardVideo", "Callback --> rewardVideoAd bar click");
                }

                // Closing the ad loads the next one, dismisses the loading dialog and saves the
                // font at selectedIndex.
                @Override
                public void onAdClose() {
                    Log.d("RewardVideo", "Callback --> rewardVideoAd close");

                    rewardAdManager.loadAd(getContext());

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    String fontUrl = fontItems.get(selectedIndex).getPath();
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, fontUrl);
                    Toast.makeText(context, "\u4e0b\u8f7d\u6210\u529f\uff0c\u4fdd\u5b58\u4e8efontDownLoad\u6587\u4ef6\u5939\u4e0b", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onVideoComplete() {
                    Log.d("RewardVideo", "Callback --> rewardVideoAd complete");

                    //看完广告，预加载下一次激励视频
                    rewardAdManager.loadAd(getContext());


                }

                // A playback error is handled like a close: the dialog is dismissed and the
                // selected font is still saved.
                @Override
                public void onVideoError() {
                    Log.e("RewardVideo", "Callback --> rewardVideoAd error");

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String fontUrl = fontItems.get(selectedIndex).getPath();
                    FontFileUtils.saveFont(fontNames[selectedIndex] + ".ttf", context, fontUrl);
                    Toast.makeText(context, "\u4e0b\u8f7d\u6210\u529f\uff0c\u4fdd\u5b58\u4e8efontDownLoad\u6587\u4ef6\u5939\u4e0b", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    Log.e("RewardVideo", "Callback --> " +
                            "verify:" + rewardVerify + " amount:" + rewardAmount +
                            " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg);
                }

                @Override
                public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                }

                @Override
                public void onSkippedVideo() {
                    Log.e("RewardVideo", "Callback --> rewardVideoAd has onSkippedVideo");
                }
            });

            // The ad is shown under a custom scene with the label "scenes_test".
            mttRewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");

            // Clearing the manager's reference after showing keeps this ad from being shown again;
            // the next call then takes the else branch until a new ad is loaded.
            rewardAdManager.rewardVideoAd = null;
        } else {
            Toast.makeText(getContext(), "\u8bf7\u5728\u7f51\u7edc\u826f\u597d\u72b6\u6001\u4e0b\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
            rewardAdManager.loadAd(getContext());
        }

    }

    /**
     * Offers two routes when a download is not allowed: the G0 view plays a reward video, and the
     * R0 view opens OrderActivity. Either choice closes the dialog first.
     */
    public final void showUnlockDialog() {
        Dialog confirmDialog = new Dialog(context);
        confirmDialog.setContentView(R.layout.k);

        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        confirmDialog.setCanceledOnTouchOutside(false);

        TextView confirmButton = confirmDialog.findViewById(R.id.G0);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

                showRewardVideo();
            }
        });

        TextView cancelButton = confirmDialog.findViewById(R.id.R0);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                startActivity(new Intent(getActivity(), OrderActivity.class));
            }
        });

        confirmDialog.show();
    }

    /**
     * Set by the bookmark callback when the current row's key is already stored, and reset on each
     * more-action press.
     */
    public boolean saved = false;
    /**
     * Created per more-action press and dismissed by the download paths or by the reward video
     * callbacks.
     */
    public LoadingDialog progressDialog;

}
