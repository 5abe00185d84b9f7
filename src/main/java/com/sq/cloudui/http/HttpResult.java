/*
 * Generic envelope for an HTTP API response holding a result code, message fields and a typed data
 * payload. Success is derived from the code instead of being read from a stored flag. The message
 * falls back to "msg" for APIs that use that field name instead.
 */
package com.sq.cloudui.http;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class HttpResult<T> {
    //接口是否请求成功
    private boolean success;
    //结果码
    private Integer code;
    //结果码关联的消息码
    private String msgCode;
    //接口返回JSON中的数据
    private T data;
    //结果的提示信息
    private String message;
    //部分接口 可能相同字段是msg
    private String msg;

    /**
     * 获取错误信息
     */
    public String getMessage() {
        // Returns "message" unless it is null or empty, in which case it returns "msg", which may
        // itself be null.
        if (TextUtils.isEmpty(message)) {
            return msg;
        } else {
            return message;
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * Recomputes success from the code on every call and overwrites the field, so a value set
     * through setSuccess does not change this result. Codes 200 and 1 give true; a null code or
     * any other code gives false.
     */
    public boolean isSuccess() {
        if (code == null) return false;
        success = 200 == code || 1 == code;
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }
}
