/*
 * Starts a PayService payment when btn_pay is tapped. A paid result stores pay_result as true in
 * the font_data preferences, shows a toast and finishes. An unpaid result only shows a toast and
 * leaves the screen open.
 */
package com.bralerix.fontdownload.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.bralerix.fontdownload.R;

import billing.PayService;
import util.SpUtils;

/**
 * Offers VIP; a paid order turns on the "pay_result" flag that every download reads.
 */
public class OrderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // The result comes later through the callback, since PayService posts it to the main
        // looper instead of returning it.
        findViewById(R.id.btn_pay).setOnClickListener(v -> PayService.pay(paid -> {
            if (paid) {
                SpUtils.put(this, "font_data", "pay_result", true);
                Toast.makeText(this, "支付成功，已开通VIP", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
