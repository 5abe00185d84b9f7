/*
 * A static entry point that hands the activity, payment info and callback straight to the given
 * strategy's pay. The type T ties the info type to the strategy's type.
 */
package com.sq.cloud.pay;

import android.app.Activity;

import com.sq.cloud.pay.base.IPayInfo;
import com.sq.cloud.pay.base.IPayStrategy;
import com.sq.cloud.pay.callback.IPayCallback;

public class EasyPay {

    private EasyPay() {
    }

    /**
     * 使用指定的支付策略发起支付
     *
     * @param strategy 支付策略
     * @param callback 回调接口
     */
    public static <T extends IPayInfo> void pay(IPayStrategy<T> strategy, Activity activity, T info, IPayCallback callback) {
        strategy.pay(activity, info, callback);
    }

}
