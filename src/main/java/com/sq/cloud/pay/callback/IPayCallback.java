/*
 * Receives the single PayResult of a payment.
 */
package com.sq.cloud.pay.callback;

import com.sq.cloud.pay.base.PayResult;

/**
 * @Description 支付结果回调
 */
public interface IPayCallback {
    void onResult(PayResult payResult);
}
