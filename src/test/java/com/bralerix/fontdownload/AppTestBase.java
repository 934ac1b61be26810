/*
 * Starts MainActivity under Robolectric before each test, after clearing the shared reward ad and
 * setting PayService to unpaid. The helpers drive the UI the way a user does. showTab clicks a tab
 * and returns the ListView the fragment shows. row builds a fresh row view, and openActions and
 * tap click views and return the newest dialog. Callers idle the main looper after clicks, because
 * fragment commits and PayService results run there.
 */
package com.bralerix.fontdownload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bralerix.fontdownload.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ad.RewardAdManager;
import billing.PayService;

/** Starts the app as a user does and gives the steps that the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** FontActivity's "type" of each tab, in tab order. */
    static final int[] TYPES = {6, 1, 2, 3, 4, 5, 7, 8, 9, 10};
    /**
     * Expected adapter row count of each tab's list, in tab order.
     */
    static final int[] ROW_COUNTS = {51, 18, 30, 11, 14, 10, 31, 9, 6, 10};

    protected MainActivity activity;

    @Before
    public void startApp() {
        // The manager is a singleton that outlives each test, so its ad is cleared before the
        // activity's own load starts.
        RewardAdManager.getInstance().rewardVideoAd = null;
        RewardAdManager.getInstance().loaded = false;
        PayService.setPaid(false);
        // setup drives the activity through create, start and resume.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ListView showTab(int tab) {
        ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        idle();
        // Assumes the fragment's root view is the ListView, so the cast fails if the layout wraps
        // it.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row with listeners bound to this
        // position.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a row's action button and returns the action dialog it opens. */
    static Dialog openActions(ListView list, int position) {
        row(list, position).findViewById(R.id.tv_more).performClick();
        // getLatestDialog returns the newest dialog created, so a click that opens nothing returns
        // an older dialog.
        return ShadowDialog.getLatestDialog();
    }

    static Dialog tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
        // Same rule as in openActions: if the tap opened no dialog, the one returned may be the
        // dialog that was tapped.
        return ShadowDialog.getLatestDialog();
    }
}
