/*
 * Holds a parsed API result: a string code, a typed data payload, a message and the raw
 * HttpResponse. Success is derived from the code, which must equal "1".
 */
package com.sq.api;

import android.text.TextUtils;

import com.sq.api.core.HttpResponse;
import com.sq.api.util.NumberUtil;

public class HttpResult<T> {

    private String code;
    private T data;
    private String message;

    private String msg;

    private String msgCode;

    public String getCode() {
        return code;
    }

    public int getCodeInt() {
        return NumberUtil.parseInt(code, 400);
    }

    public T getData() {
        return data;
    }

    private boolean success;

    private HttpResponse httpResponse;

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }

    public String getMessage() {
        // Returns message, and falls back to msg when message is null or empty.
        if (TextUtils.isEmpty(message)) {
            return msg;
        } else {
            return message;
        }
    }

    public String getMsgCode() {
        return msgCode;
    }

    public boolean isSuccess() {
        // Recomputed from code on every call, so a value stored by setSuccess is replaced; code
        // "1" gives true, while "01" or null gives false.
        success = "1".equals(code);
        return success;
    }

    public void setCode(Integer code) {
        // String concatenation turns null into "null" and 1 into "1", so after this setter
        // isSuccess is true only for 1.
        this.code = "" + code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setHttpResponse(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
