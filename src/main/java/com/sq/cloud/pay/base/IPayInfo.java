package com.sq.cloud.pay.base;

/**
 * @Description 支付订单信息
 */
public interface IPayInfo {
}
