/*
 * Copies the resultStatus, result and memo entries of an Alipay payV2 result map.
 */
package com.sq.cloud.pay.alipay;

import java.util.Map;

/**
 * @Description 支付宝 PayTask.payV2 的结果: resultStatus, result, memo
 */
public class AliPayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map, or a missing key, leaves the matching field null.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        // memo appears only here; it has no getter.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
