package ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * Loads a reward video ad through the ad SDK and keeps it until a list shows it.
 */
public class RewardAdManager {
    private static final RewardAdManager INSTANCE = new RewardAdManager();

    public TTRewardVideoAd rewardVideoAd;
    public boolean loaded;

    public static RewardAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each finished load replaces the kept ad and marks it loaded; nothing in this class clears
     * either field.
     */
    public void loadAd(Context context) {
        TTRewardVideoAd.load(context, ad -> {
            rewardVideoAd = ad;
            loaded = true;
        });
    }
}
