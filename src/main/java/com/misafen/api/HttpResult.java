/*
 * Wraps a server reply: a string code, messages, typed data and the raw HttpResponse2. Success is
 * derived from the code, where "1" means success.
 */
package com.misafen.api;

import android.text.TextUtils;

import net.jalvovia.HttpResponse2;

import com.sq.api.util.NumberUtil;

public class HttpResult<T> {
    private String code;
    private String msg;
    private String msgCode;
    private boolean success;

    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public int getCodeInt() {
        // Parsing is left to NumberUtil, with 400 passed as the fallback value.
        return NumberUtil.parseInt(code, 400);
    }

    public T getData() {
        return data;
    }

    private HttpResponse2 httpResponse;

    public HttpResponse2 getHttpResponse() {
        return httpResponse;
    }

    public String getMessage() {
        // Prefers message; when it is null or empty, msg is returned.
        if (TextUtils.isEmpty(message)) {
            return msg;
        }
        return message;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public boolean isSuccess() {
        // Recomputes from code on every call and overwrites the stored flag, so a setSuccess value
        // lasts only until the next call. "1" gives true; "01" or null gives false.
        return success = "1".equals(code);
    }


    public void setCode(Integer code) {
        // A null Integer becomes the string "null".
        this.code = code + "";
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setHttpResponse(HttpResponse2 httpResponse) {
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
