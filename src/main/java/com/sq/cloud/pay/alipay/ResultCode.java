/*
 * Maps an Alipay resultStatus to a Chinese hint; null and unlisted codes share the unknown-error
 * text.
 */
package com.sq.cloud.pay.alipay;

/**
 * @Description 支付宝 resultStatus 对应的提示文字
 */
public class ResultCode {
    private ResultCode() {
    }

    public static String getTextByCode(String resultStatus) {
        if (resultStatus == null) {
            return "未知错误";
        }
        // String switch uses equals, so " 9000" with a space falls to default.
        switch (resultStatus) {
            case "9000":
                return "订单支付成功";
            case "8000":
                return "正在处理中";
            case "4000":
                return "订单支付失败";
            case "5000":
                return "重复请求";
            case "6001":
                return "用户中途取消";
            case "6002":
                return "网络连接出错";
            case "6004":
                return "支付结果未知";
            default:
                return "未知错误";
        }
    }
}
