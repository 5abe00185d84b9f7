/*
 * A convenience layer over EasyPay for the AliPay and WXPay strategies. The IPayCallback overloads
 * forward the caller's callback unchanged. The IMultiPayCallback overloads wrap the listener in
 * InnerPayCallback, which splits the single onResult into onSuccess, onCancel or onError by result
 * code. A literal null callback does not compile against these overloads, because both callback
 * types fit.
 */
package com.sq.cloud.pay;

import android.app.Activity;

import com.sq.cloud.pay.alipay.AliPay;
import com.sq.cloud.pay.alipay.AlipayInfoImpl;
import com.sq.cloud.pay.base.IPayInfo;
import com.sq.cloud.pay.base.IPayStrategy;
import com.sq.cloud.pay.base.PayResult;
import com.sq.cloud.pay.callback.IPayCallback;
import com.sq.cloud.pay.wxpay.WXPay;
import com.sq.cloud.pay.wxpay.WXPayInfoImpl;

public class PayUtils {
    private PayUtils() {}

    /**
     * 支付
     */
    public static <T extends IPayInfo> void pay(IPayStrategy<T> strategy, Activity activity, T info, IPayCallback callback) {
        EasyPay.pay(strategy, activity, info, callback);
    }

    public static void startAlipay(AliPay mAliPay, Activity activity, AlipayInfoImpl alipayInfo, IMultiPayCallback  alipayCallback) {
        InnerPayCallback callback = new InnerPayCallback(alipayCallback);
        EasyPay.pay(mAliPay, activity, alipayInfo, callback);
    }

    public static void startWeiXinPay(WXPay mWXPay, Activity activity, WXPayInfoImpl payInfo, IMultiPayCallback payCallback) {
        InnerPayCallback callback = new InnerPayCallback(payCallback);
        EasyPay.pay(mWXPay, activity, payInfo, callback);
    }

    public static void startAlipay(AliPay mAliPay, Activity activity, AlipayInfoImpl alipayInfo, IPayCallback  alipayCallback) {
        EasyPay.pay(mAliPay, activity, alipayInfo, alipayCallback);
    }

    public static void startWeiXinPay(WXPay mWXPay, Activity activity, WXPayInfoImpl payInfo, IPayCallback payCallback) {
        EasyPay.pay(mWXPay, activity, payInfo, payCallback);
    }

    /**
     * Adapts the single-result IPayCallback to the three-way IMultiPayCallback. A null listener is
     * allowed; results are then dropped.
     */
    private static class InnerPayCallback implements IPayCallback {
        private IMultiPayCallback mMultiCallback;

        public InnerPayCallback(IMultiPayCallback callback) {
            mMultiCallback = callback;
        }

        @Override
        public void onResult(PayResult payResult) {
            // 200: 成功, 201: 取消, 其他: 错误
            switch (payResult.getCode()) {
                case 200:
                    if (mMultiCallback != null) {
                        mMultiCallback.onSuccess();
                    }
                    break;
                case 201:
                    if (mMultiCallback != null) {
                        mMultiCallback.onCancel();
                    }
                    break;
                default:
                    if (mMultiCallback != null) {
                        mMultiCallback.onError(payResult);
                    }
            }
        }
    }
}
