/*
 * Builds one tab view per entry of TAB_NAMES into the tabs row, and each tab's click calls showTab
 * with that tab's index. showTab marks only that tab selected and swaps a fresh fragment from
 * newFragment into the container. The activity opens on tab 0 and then starts loading the reward
 * ad. The label order here and the case order in newFragment must match, since both are keyed by
 * the same index.
 */
package com.bralerix.fontdownload.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralerix.fontdownload.R;
import com.bralerix.fontdownload.fragment.CalligraphyFragment;
import com.bralerix.fontdownload.fragment.CartoonFragment;
import com.bralerix.fontdownload.fragment.EnglishFontFragment;
import com.bralerix.fontdownload.fragment.HotFontFragment;
import com.bralerix.fontdownload.fragment.MingFragment;
import com.bralerix.fontdownload.fragment.NewFontFragment;
import com.bralerix.fontdownload.fragment.PenFragment;
import com.bralerix.fontdownload.fragment.PosterFragment;
import com.bralerix.fontdownload.fragment.ThineFontFragment;
import com.bralerix.fontdownload.fragment.WriteFragment;

import ad.RewardAdManager;

/**
 * The launcher: a row of the ten font categories, and the chosen category's list below it.
 */
public class MainActivity extends Activity {
    /**
     * Index order matters: newFragment maps the same indexes, so for example index 6 (手写) gives
     * WriteFragment.
     */
    private static final String[] TAB_NAMES = {"热门", "最新", "英文", "书法", "卡通", "细体", "手写", "钢笔", "明体", "海报"};
    private LinearLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = findViewById(R.id.tabs);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            TextView tab = (TextView) getLayoutInflater().inflate(R.layout.item_tab, tabs, false);
            tab.setText(TAB_NAMES[i]);
            // A per-iteration copy is needed because the lambda can only capture an effectively
            // final local, not the loop counter.
            int index = i;
            tab.setOnClickListener(v -> showTab(index));
            tabs.addView(tab);
        }
        showTab(0);
        // Starts the ad load at launch; RewardAdManager stores the ad and sets its loaded flag
        // from the SDK callback, not on return from this call.
        RewardAdManager.getInstance().loadAd(this);
    }

    private void showTab(int index) {
        // Every tab is visited so that only the chosen one stays selected.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
        // A new fragment replaces the old one on each tap, so no list state carries over. commit
        // is scheduled on the main thread and not run at once, which is why the tests idle the
        // looper after a click.
        getFragmentManager().beginTransaction().replace(R.id.container, newFragment(index)).commit();
    }

    /**
     * Index 0 and any index outside 1 to 9 fall to the default, HotFontFragment.
     */
    private static Fragment newFragment(int index) {
        switch (index) {
            case 1:
                return new NewFontFragment();
            case 2:
                return new EnglishFontFragment();
            case 3:
                return new CalligraphyFragment();
            case 4:
                return new CartoonFragment();
            case 5:
                return new ThineFontFragment();
            case 6:
                return new WriteFragment();
            case 7:
                return new PenFragment();
            case 8:
                return new MingFragment();
            case 9:
                return new PosterFragment();
            default:
                return new HotFontFragment();
        }
    }
}
