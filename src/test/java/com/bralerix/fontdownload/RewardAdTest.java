/*
 * Grants storage before each test and then downloads by way of the ad. The first test taps
 * download and then G0 on the fourth row of every tab, expecting the success toast and a saved
 * file. The second clears the shared ad after launch, so the first try must show the retry toast,
 * save nothing and start a load. The second try must then save the file.
 */
package com.bralerix.fontdownload;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ad.RewardAdManager;
import model.FontItem;

public class RewardAdTest extends AppTestBase {

    @Before
    public void grantStorage() {
        // JUnit runs the superclass's @Before first, so the activity already exists here.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The path must match the folder and name that the download writes: display name plus ".ttf".
     */
    private File savedFont(ListView list, int position) {
        return new File(DownloadTest.downloadFolder(), ((FontItem) list.getAdapter().getItem(position)).getDisplayName() + ".ttf");
    }

    @Test
    public void watchingTheAdSavesTheFontInEachList() {
        for (int tab = 0; tab < 10; tab++) {
            ListView list = showTab(tab);
            Dialog actions = openActions(list, 3);
            tap(tap(actions, R.id.tv_download), R.id.G0);
            assertFalse(actions.isShowing());
            assertEquals("下载成功，保存于fontDownLoad文件夹下", ShadowToast.getTextOfLatestToast());
            assertTrue(savedFont(list, 3).exists());
        }
    }

    @Test
    public void withoutALoadedAdTheRetryStartsALoad() {
        // Cleared again because launching MainActivity in startApp has already called loadAd.
        RewardAdManager.getInstance().rewardVideoAd = null;
        RewardAdManager.getInstance().loaded = false;
        ListView list = showTab(0);
        Dialog actions = openActions(list, 0);
        tap(tap(actions, R.id.tv_download), R.id.G0);
        assertEquals("请在网络良好状态下重试", ShadowToast.getTextOfLatestToast());
        assertFalse(savedFont(list, 0).exists());
        // The failed try's new load has completed by now and set the flag through its callback.
        assertTrue(RewardAdManager.getInstance().loaded);

        // The same actions dialog is tapped again; this time the loaded ad lets the save happen.
        tap(tap(actions, R.id.tv_download), R.id.G0);
        assertTrue(savedFont(list, 0).exists());
    }
}
