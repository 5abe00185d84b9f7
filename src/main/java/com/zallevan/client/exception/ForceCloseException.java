/*
 * An exception for errors that force a close. Building one, whether or not it is ever thrown, logs
 * all of its fields and resets the shared RetryHelper instance. It carries the error code and
 * message, the response error code and raw data, and an extra content string.
 */
package com.zallevan.client.exception;

import com.zallevan.client.player.RetryHelper;
import com.cylara.utils.Log;

public class ForceCloseException extends Exception{

    private int errCode; //错误代码
    private String errMsg;  //错误信息
    private String originData; //接口返回的原始数据
    private String originCode; //接口返回结果中的错误码
    private String expContent;

    /**
     * A message-only exception gets code -1, with every other field empty.
     */
    public ForceCloseException(String message) {
        this(-1, message);
    }

    public ForceCloseException(int code, String message) {
        this(code, message, "");
    }

    /**
     * Argument order differs from AcsPlayerException: here originCode comes before originData.
     */
    public ForceCloseException(int code, String message, String originCode) {
        this(code, message, originCode, "");
    }

    public ForceCloseException(int code, String message, String originCode, String originData) {
        this(code, message, originCode, originData, "");
    }

    /**
     * Every constructor ends up here, so the log line and the RetryHelper reset happen for each
     * instance created.
     */
    public ForceCloseException(int code, String message, String originCode, String originData, String expContent) {
        super(message);
        this.errCode = code;
        this.errMsg = message;
        this.originCode = originCode;
        this.originData = originData;
        this.expContent = expContent;

        Log.info("ForceCloseException", "ForceCloseException code = " + code + " message = " + message + " originCode = " + originCode + " originData = " + originData + " expContent = " + expContent);
        // Resetting in the constructor means retry state is cleared as soon as the exception is
        // created, before any catch block runs.
        RetryHelper.getInstance().reset();
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getExpContent() {
        return expContent;
    }

    public String getOriginCode() {
        return originCode;
    }

    public String getOriginData() {
        return originData;
    }
}
