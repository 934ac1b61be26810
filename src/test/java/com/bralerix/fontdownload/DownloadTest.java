/*
 * Runs the download and open actions on every tab in three cases. A paid user's download must copy
 * the asset's exact bytes to the public Download/fontDownLoad folder. Open must copy the same
 * bytes to the app's own fontDownLoad folder and start a chooser around an ACTION_VIEW intent with
 * a FileProvider URI. An unpaid user must instead get a dialog that leads to OrderActivity. A paid
 * user below Android 13 with no storage access must be asked for WRITE_EXTERNAL_STORAGE. The
 * unpaid and no-access tests also require that no folder is created.
 */
package com.bralerix.fontdownload;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.ListView;

import com.bralerix.fontdownload.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import model.FontItem;
import util.SpUtils;

public class DownloadTest extends AppTestBase {

    /**
     * Static so OrderActivityTest and RewardAdTest can check the same folder; it matches the path
     * that FontFileUtils.saveFont writes to.
     */
    static File downloadFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "fontDownLoad");
    }

    /**
     * Matches the folder that FontFileUtils.copyFont writes to, under the first external files
     * directory.
     */
    private File appFolder() {
        return new File(activity.getExternalFilesDirs(null)[0], "fontDownLoad");
    }

    private byte[] asset(String path) throws IOException {
        try (InputStream in = activity.getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void paidDownloadSavesAndOpenHandsTheFontToAViewer() throws IOException {
        // Android 13 on: no list asks for storage access, which the system no longer grants.
        SpUtils.put(activity, "font_data", "pay_result", true);
        for (int tab = 0; tab < 10; tab++) {
            ListView list = showTab(tab);
            FontItem item = (FontItem) list.getAdapter().getItem(1);
            // The saved file is named after the display name plus ".ttf".
            String fileName = item.getDisplayName() + ".ttf";
            Dialog actions = openActions(list, 1);
            tap(actions, R.id.tv_download);
            assertFalse(actions.isShowing());
            assertEquals("下载成功，保存于fontDownLoad文件夹下", ShadowToast.getTextOfLatestToast());
            // Compares whole files, so a partial copy or one from the wrong asset fails.
            assertArrayEquals(asset(item.getPath()), Files.readAllBytes(new File(downloadFolder(), fileName).toPath()));

            // The download closed the actions dialog, so it is opened again for the open action.
            actions = openActions(list, 1);
            tap(actions, R.id.tv_open);
            assertFalse(actions.isShowing());
            assertArrayEquals(asset(item.getPath()), Files.readAllBytes(new File(appFolder(), fileName).toPath()));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The authority is the package name plus ".fileprovider", the same string
            // FontFileUtils passes to getUriForFile.
            assertEquals("com.bralerix.fontdownload.fileprovider", view.getData().getAuthority());
            assertEquals("/fonts/" + fileName, view.getData().getPath());
            // Without this flag the receiving viewer could not read the URI.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void unpaidDownloadAndOpenShowThePayDialogAndWriteNothing() {
        // Storage access is granted so that only the missing VIP flag can block the actions.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        for (int tab = 0; tab < 10; tab++) {
            ListView list = showTab(tab);
            Dialog actions = openActions(list, 0);
            Dialog pay = tap(actions, R.id.tv_open);
            // Being a different object proves the open tap created a new dialog rather than
            // leaving the actions dialog on top.
            assertNotSame(actions, pay);
            assertTrue(pay.isShowing());
            // Dismissed so that the download tap's newest dialog is checked on its own.
            pay.dismiss();
            pay = tap(actions, R.id.tv_download);
            assertTrue(pay.isShowing());
            tap(pay, R.id.R0);
            assertFalse(pay.isShowing());
            assertEquals(OrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // copyAsset creates the folder before it copies, so a missing folder shows that no copy
        // even started.
        assertFalse(downloadFolder().exists());
        assertFalse(appFolder().exists());
    }

    @Test
    public void downloadWithoutStorageAccessAsksForItAndWritesNothing() {
        // The real level is kept so it can be restored below.
        int sdk = Build.VERSION.SDK_INT;
        for (int tab = 0; tab < 10; tab++) {
            // A fresh launch per tab, because getLastRequestedPermission would otherwise still
            // hold the previous tab's request.
            startApp();
            SpUtils.put(activity, "font_data", "pay_result", true);
            // Below Android 13: 手写, 钢笔 and 海报 ask at once, the other lists after their prompt.
            boolean direct = tab == 6 || tab == 7 || tab == 9;
            // Level 32 forces the path taken below Android 13. The finally restores the level even
            // when an assertion fails, so later tests see the real value.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
            try {
                Dialog prompt = tap(openActions(showTab(tab), 0), R.id.tv_download);
                if (!direct) {
                    // Lists that prompt first must not have asked the system before the user
                    // confirms.
                    assertNull(shadowOf(activity).getLastRequestedPermission());
                    // PermissionDialog's confirm calls its listener and then dismisses itself.
                    tap(prompt, R.id.tv_confirm);
                    assertFalse(prompt.isShowing());
                }
            } finally {
                ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            }
            // Both prompting and direct lists must end in the same request: code 10000 asking only
            // for WRITE_EXTERNAL_STORAGE.
            assertEquals(10000, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Since no grant follows the request, nothing may be written.
            assertFalse(downloadFolder().exists());
        }
    }
}
