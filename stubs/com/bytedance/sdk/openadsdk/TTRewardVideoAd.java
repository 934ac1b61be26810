// Stand-in for the ad SDK's reward video ad, which cannot be had here. It plays nothing: a load
// delivers an ad on the main thread, and showing one reports, on the main thread, what a fully
// watched ad reports.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public interface LoadListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }

    /**
     * The context is ignored, and loading here never fails, unlike the SDK.
     */
    public static void load(Context context, LoadListener loadListener) {
        new Handler(Looper.getMainLooper()).post(() -> loadListener.onRewardVideoAdLoad(new TTRewardVideoAd()));
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity and scene are ignored.
     */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onAdShow();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, sceneName, 0, "");
            listener.onRewardArrived(true, 0, new Bundle());
            listener.onAdClose();
        });
    }
}
