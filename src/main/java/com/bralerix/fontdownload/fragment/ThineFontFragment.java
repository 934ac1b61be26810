/*
 * Lists ten thin fonts bundled as assets under thine/ and lets the user preview, save, open or
 * favorite each one. onCreateView fills fontItems before the adapter is built, and each row's
 * "more" button opens a LoadingDialog whose actions call downloadFont or store a favorite in
 * shared preferences. downloadFont checks storage permission, then allows the action either before
 * a fixed cutoff date or once a stored pay flag is set. Otherwise showPayDialog offers a rewarded
 * ad or the order screen. selectedIndex and payDialog carry the chosen row and the open dialog
 * from the menu to the ad callbacks.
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

public class ThineFontFragment extends BaseFragment {
  public String[] fontNames = {"Aa极细黑","海派腔调滚石纤黑简","克曦冉体超细版","迷你简特细等线","逐浪印象细立体","中国龙细黑体","明朝正黑细","细黑极简体","独立印象体","尚黑特细体"};
  /**
   * Row chosen in the last "more" click; the ad callbacks read it because they get no position of
   * their own.
   */
  public int selectedIndex;
  public RewardAdManager adManager;
  public List tempList;
  public ListView listView;
  public List fontItems;
  public FontListAdapter adapter;
  /**
   * The options dialog currently open; downloadFont and the ad callbacks dismiss it once their
   * work is done.
   */
  public LoadingDialog payDialog;
  /**
   * Whether the chosen row already has a saved favorite; recomputed on every collect click.
   */
  public boolean favorited = false;
  public String defaultFontPath = "thine/x1.ttf";

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_thine_font, container, false);

    // Must run before initListView, because the adapter is built from fontItems.
    initFontList();
    initListView(view);

    return view;
  }

  public final void initListView(View view) {
    listView = view.findViewById(R.id.font_list);
    adapter = new FontListAdapter(fontItems, context);
    adapter.setItemClickListener(new FontListAdapter.FontItemClickListener() {
      @Override
      public void onItemClick(int position) {
        Intent i = new Intent(getActivity(), FontActivity.class);
        i.putExtra("name", fontNames[position]);
        // Type 5 and the 1-based position together identify the font, matching the "save_data5" +
        // position favorite keys; position 0 is sent as 1.
        i.putExtra("type", 5);
        i.putExtra("position", position + 1);
        startActivity(i);
      }


      @Override
      public void onMoreClick(int position) {
        selectedIndex = position;
        // Reset so a true value left by a previously opened row cannot block favoriting this one.
        favorited = false;

        payDialog = new LoadingDialog(getContext(), R.style.b);
        payDialog.setListener(new LoadingDialog.LoadingDialogListener() {
          @Override
          public void onDownloadClick() {
            // Type 1 saves the font; type 2 copies it and opens the file.
            downloadFont(1, position);
          }

          @Override
          public void onOpenClick() {
            downloadFont(2, position);
          }

          @Override
          public void onCollectClick() {
            // Loads every saved favorite entry so the loop can look for this row's key.
            Map map = SpUtils.getAll(context, "font_save_data");
            if (map != null) {
              if (map.size() > 0) {
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                  // Keys are "save_data5" followed by the 1-based position, so position 2 looks
                  // for "save_data53".
                  if (("save_data5" + (position + 1)).equals(entry.getKey())) {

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
              Gson codec = new Gson();
              // Same rule as initFontList: rows 0 to 3 are .ttf and the rest are .otf, so position
              // 3 gives thine/x4.ttf and position 4 gives thine/x5.otf.
              String path = position < 4 ? "thine/x" + (position + 1) + ".ttf" : "thine/x" + (position + 1) + ".otf";

              // Stores type 5, the 1-based index, the asset path and the display name, with an
              // empty last field.
              FontItem fontItem = new FontItem(5, (position + 1), path, fontNames[position],"");
              String json = codec.toJson(fontItem);
              SpUtils.put(context, "font_save_data", "save_data5" + (position + 1), json);
              Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();

              // Sends a broadcast with this action after the new favorite has been written.
              getActivity().sendBroadcast(new Intent("com.bralerix.fontdownload.fragment"));
            }
            // Runs on both branches, so the menu closes whether or not anything was saved.
            payDialog.dismiss();
          }

        });
        payDialog.show();


      }

    });

    listView.setAdapter(adapter);
  }

  /**
   * Builds fontItems in the same order as fontNames, so index i in one matches index i in the
   * other; downloadFont and the ad callbacks rely on this.
   */
  public final void initFontList() {
    tempList = new ArrayList();
    fontItems = new ArrayList();
    for (int i = 0; i < fontNames.length; i++) {
      String path = i < 4 ? "thine/x" + (i + 1) + ".ttf" : "thine/x" + (i + 1) + ".otf";
      FontItem fontItem = new FontItem();
      fontItem.setPath(path);
      fontItem.setName(fontNames[i]);
      fontItem.setDisplayName(fontNames[i]);
      fontItems.add(fontItem);
    }
    Log.e("FontDebug", "ThineFontFragment");
  }

  public final void downloadFont(int type, int position) {

    // Starts as granted, so on Android 13 and later the write permission is not checked at all.
    int hasWriteStoragePermission = PackageManager.PERMISSION_GRANTED;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
      // The rationale toast only appears when the system asks for one; the permission dialog is
      // shown either way.
      if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        Toast.makeText(getContext(), "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();

      }
      new PermissionDialog(context, new PermissionDialog.PermissionDialogListener() {
        @Override
        public void onConfirm(Dialog dialog) {
          // The request is only sent once the user confirms; nothing is downloaded on this path,
          // so the user must tap again after granting.
          ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
        }
      }).show();
      return;
    } else {
      // The asset path comes from fontItems and the saved name from fontNames, using the same
      // index.
      FontItem fontItem = (FontItem) fontItems.get(position);
      String fontSourcePath = fontItem.getPath();
      String fontName = fontNames[position];
      long currentTime = System.currentTimeMillis();
      //该日期之后下载需要付费
      long stamp = DateUtils.dateToSeconds("yyyy-MM-dd", "2024-09-06");
      stamp *= 1000;
      // Reads the stored pay flag, which is false if it was never set.
      boolean payResult = (boolean) SpUtils.get(getContext(),"font_data","pay_result",false);

          // Before the cutoff both actions are free; after it, they run only if the pay flag is
          // true, and otherwise the pay dialog is shown.
          if (type == 1) {
            if (currentTime > stamp) {
              if (payResult) {
                // The saved name always ends in .ttf, including for the .otf assets from position
                // 4 on.
                FontFileUtils.saveFont(fontName + ".ttf", context, fontSourcePath);
                payDialog.dismiss();
                Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
              } else {
                showPayDialog();
              }
            } else {
              FontFileUtils.saveFont(fontName + ".ttf", context, fontSourcePath);
              payDialog.dismiss();
              Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();
            }
          } else {     //仅保存到外部存储路径
            if (currentTime > stamp) {
              //保存功能需：判断后是否支付
              if (payResult) {
                FontFileUtils.copyFont(fontName + ".ttf", context, fontSourcePath);
                // Builds the path of the copy from the first app-specific external files directory
                // plus fontDownLoad, so the copied font can be opened.
                String externalStorageFile = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
                File file = new File(externalStorageFile + File.separator + "fontDownLoad", fontName + ".ttf");
                FontFileUtils.openFontFile(context, file);
                payDialog.dismiss();
              } else {
                showPayDialog();
              }
            } else {
              FontFileUtils.copyFont(fontName + ".ttf", context, fontSourcePath);
              String externalStorageFile = ContextCompat.getExternalFilesDirs(context, null)[0].getAbsolutePath();
              File file = new File(externalStorageFile + File.separator + "fontDownLoad", fontName + ".ttf");
              FontFileUtils.openFontFile(context, file);
              payDialog.dismiss();
            }
          }
        }

  }

  /**
   * Shows the shared rewarded ad only if it exists and is marked loaded; otherwise it asks the
   * user to retry and starts a new load.
   */
  public final void showRewardAd() {

      adManager = RewardAdManager.getInstance();
      if (adManager.rewardVideoAd != null && adManager.loaded) {
        adManager.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

          @Override
          public void onAdShow() {
            Log.d("FontDebug", "Callback --> rewardVideoAd show");

          }

          @Override
          public void onAdVideoBarClick() {
            Log.d("FontDebug", "Callback --> rewardVideoAd bar click");
          }

          @Override
          public void onAdClose() {
            Log.d("FontDebug", "Callback --> rewardVideoAd close");
            // Starts loading the next ad right away, because the current one is cleared after it
            // is shown.
            adManager.loadAd(getContext());
            if (payDialog != null) {
              payDialog.dismiss();

            }

              // When the ad closes, the font for selectedIndex is saved without another date or
              // payment check.
              FontItem item = (FontItem) fontItems.get(selectedIndex);
              String sourcePath = item.getPath();
              String fileName = fontNames[selectedIndex];
              FontFileUtils.saveFont(fileName + ".ttf", context, sourcePath);
              Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();

          }

          @Override
          public void onVideoComplete() {
            Log.d("FontDebug", "Callback --> rewardVideoAd complete");

            // Also starts a reload when the video completes.
            adManager.loadAd(getContext());

          }

          @Override
          public void onVideoError() {
            Log.e("FontDebug", "Callback --> rewardVideoAd error");
            if (payDialog != null) {
              payDialog.dismiss();

            }

              // A video error saves the font the same way a close does.
              FontItem item = (FontItem) fontItems.get(selectedIndex);
              String sourcePath = item.getPath();
              String fileName = fontNames[selectedIndex];
              FontFileUtils.saveFont(fileName + ".ttf", context, sourcePath);
              Toast.makeText(context, "下载成功，保存于fontDownLoad文件夹下", Toast.LENGTH_SHORT).show();

          }

          @Override
          public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

          }

          @Override
          public void onSkippedVideo() {
            Log.e("FontDebug", "Callback --> rewardVideoAd has onSkippedVideo");
          }

          @Override
          public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode,String errorMsg) {
            String logString =
                    "verify:"
                            + rewardVerify
                            + " amount:"
                            + rewardAmount
                            + " name:"
                            + rewardName
                            + " errorCode:"
                            + errorCode
                            + " errorMsg:"
                            + errorMsg;

            Log.e("FontDebug", "Callback --> " + logString);
          }

        });
        //在获取到广告后展示
        adManager.rewardVideoAd.showRewardVideoAd(getActivity(), TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
        // Cleared after showing so the same ad cannot be shown twice; the next call needs a
        // completed loadAd.
        adManager.rewardVideoAd = null;
      } else {
        //没有广告
        Toast.makeText(getContext(), "请在网络良好状态下重试", Toast.LENGTH_SHORT).show();
        // Starts a load so a later tap can find an ad ready.
        adManager.loadAd(getContext());
      }
  }



    /**
     * Offers two choices: watch an ad, which leads to the download in the ad callbacks, or open
     * OrderActivity to pay.
     */
    public final void showPayDialog() {
      Dialog dialog = new Dialog(context);
      dialog.setContentView(R.layout.k);
      // Touching outside does not close it, so the user has to pick one of the two options.
      dialog.setCanceledOnTouchOutside(false);
      TextView watchAd = dialog.findViewById(R.id.G0);
      TextView vipPrice = dialog.findViewById(R.id.R0);

      watchAd.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          // Closed before the ad starts so it does not stay on screen under the ad.
          dialog.dismiss();
          showRewardAd();
        }
      });

      vipPrice.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
          startActivity(new Intent(getActivity(), OrderActivity.class));
        }
      });

      dialog.show();
    }

}
