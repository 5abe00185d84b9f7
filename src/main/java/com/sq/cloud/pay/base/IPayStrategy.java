/*
 * One payment channel: pay starts it with typed order data and reports through the callback.
 */
package com.sq.cloud.pay.base;

import android.app.Activity;

import com.sq.cloud.pay.callback.IPayCallback;

/**
 * @Description 支付策略
 */
public interface IPayStrategy<T extends IPayInfo> {
    void pay(Activity activity, T payInfo, IPayCallback payCallback);
}
