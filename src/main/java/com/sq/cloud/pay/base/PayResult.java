/*
 * Immutable outcome handed to IPayCallback, with the channel's raw result attached.
 */
package com.sq.cloud.pay.base;

/**
 * @Description 支付结果, code: 200 成功, 201 取消, 202 失败; subCode 为支付SDK自己的结果码
 */
public class PayResult {
    private final int code;
    private final int subCode;
    private final String message;
    /**
     * The SDK's raw response, such as a BaseResp from WXPay, or null for failures detected before
     * the SDK answers.
     */
    private final Object originalResult;

    public PayResult(int code, String message, Object originalResult) {
        // subCode is 0 when the caller gives none.
        this(code, 0, message, originalResult);
    }

    public PayResult(int code, int subCode, String message, Object originalResult) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
        this.originalResult = originalResult;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    public Object getOriginalResult() {
        return originalResult;
    }
}
