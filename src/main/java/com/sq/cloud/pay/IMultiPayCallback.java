package com.sq.cloud.pay;

import com.sq.cloud.pay.base.PayResult;

/**
 * @Description 多状态支付回调结果接口
 */

public interface IMultiPayCallback {
    /**
     * 回调成功
     */
    void onSuccess();

    /**
     * 回调取消
     */
    void onCancel();

    /**
     * 回调错误
     * @param payResult 支付结果
     */
    void onError(PayResult payResult);
}
