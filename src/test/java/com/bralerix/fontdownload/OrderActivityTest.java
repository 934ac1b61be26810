/*
 * Reaches OrderActivity the way a user does, by downloading an unpaid 卡通 row and going through the
 * pay dialog. It then pays twice. The first payment is unpaid and must leave VIP off, the screen
 * open and downloads still blocked. The second is paid after setPaid(true) and must turn VIP on,
 * finish the activity and let the same actions dialog download.
 */
package com.bralerix.fontdownload;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.bralerix.fontdownload.activity.OrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import billing.PayService;
import util.SpUtils;

public class OrderActivityTest extends AppTestBase {

    /**
     * A false default makes SpUtils.get use getBoolean, so the cast holds even before any payment.
     */
    private boolean vip() {
        return (Boolean) SpUtils.get(activity, "font_data", "pay_result", false);
    }

    @Test
    public void orderTurnsOnVipOnlyWhenThePaymentGoesThrough() {
        // Storage access is granted so that the VIP flag alone decides the download.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Dialog actions = openActions(showTab(4), 0);
        tap(tap(actions, R.id.tv_download), R.id.R0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();

        order.findViewById(R.id.btn_pay).performClick();
        // PayService posts its result to the main looper, so the callback runs only after this
        // idle.
        idle();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(vip());
        assertFalse(order.isFinishing());
        // Still unpaid, the download tap must again yield a dialog holding the R0 view.
        assertTrue(tap(actions, R.id.tv_download).findViewById(R.id.R0) != null);
        assertFalse(DownloadTest.downloadFolder().exists());

        PayService.setPaid(true);
        order.findViewById(R.id.btn_pay).performClick();
        idle();
        assertTrue(vip());
        assertTrue(order.isFinishing());
        // The actions dialog opened earlier is reused; with pay_result now true the download goes
        // through.
        tap(actions, R.id.tv_download);
        assertEquals("下载成功，保存于fontDownLoad文件夹下", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadTest.downloadFolder().exists());
    }
}
