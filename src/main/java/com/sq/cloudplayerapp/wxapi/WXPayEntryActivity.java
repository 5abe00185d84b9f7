/*
 * Activity that WeChat opens with a payment result. It passes each intent to WXPay's IWXAPI and
 * closes at once.
 */
package com.sq.cloudplayerapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sq.cloud.pay.wxpay.WXPay;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信支付结果页: 微信按 包名.wxapi.WXPayEntryActivity 回调, 结果交给 WXPay
 */
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent return this newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        IWXAPI api = WXPay.getInstance().getWXApi();
        // The API is null if no pay call has run in this process, and the result is then dropped.
        if (api != null) {
            api.handleIntent(intent, WXPay.getInstance());
        }
        // Finishes even when nothing handled the intent, so the page never stays on screen.
        finish();
    }
}
