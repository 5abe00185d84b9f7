/*
 * Carries the signed Alipay order string as an IPayInfo.
 */
package com.sq.cloud.pay.alipay;

import com.sq.cloud.pay.base.IPayInfo;

/**
 * @Description 支付宝订单信息: 服务端签好的订单串
 */
public class AlipayInfoImpl implements IPayInfo {
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }
}
