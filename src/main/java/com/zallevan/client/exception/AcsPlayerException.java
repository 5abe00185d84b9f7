/*
 * An exception that carries an error code and message plus the raw response data, response error
 * code, and optional request details. The constructors chain down to the four-argument one. The
 * request URL, headers, and body are set afterwards through chainable setters.
 */
package com.zallevan.client.exception;

/**
 * 云手机播放过程中出现的异常
 */
public class AcsPlayerException extends Exception {

    private int code; //错误代码
    private String message;  //错误信息
    private String originData; //接口返回的原始数据
    private String originCode; //接口返回结果中的错误码
    private String requestUrl; //请求的链接 URL
    private String requestHeaders; //请求的 HTTP Header
    private String requestBody; //请求的 HTTP Payload

    /**
     * A message-only exception gets code -1, with originData and originCode both empty.
     */
    public AcsPlayerException(String message) {
        this(-1, message);
    }

    public AcsPlayerException(int code, String message) {
        this(code, message, "");
    }

    /**
     * The third argument here is originData; the four-argument form adds originCode after it.
     */
    public AcsPlayerException(int code, String message, String originData) {
        this(code, message, originData, "");
    }

    public AcsPlayerException(int code, String message, String originData, String originCode) {
        super(message);
        this.code = code;
        this.message = message;
        this.originData = originData;
        this.originCode = originCode;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Returns the stored message, which is the same value that was passed to super.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    public String getOriginCode() {
        return this.originCode;
    }

    public String getOriginData() {
        return this.originData;
    }

    /**
     * The request getters return null until the matching setter has been called.
     */
    public String getRequestBody() {
        return this.requestBody;
    }

    public String getRequestHeaders() {
        return this.requestHeaders;
    }

    public String getRequestUrl() {
        return this.requestUrl;
    }

    //region Setter
    public AcsPlayerException setRequestBody(String requestBody) {
        // Each setter returns this, so calls can be chained, for example new AcsPlayerException(2,
        // msg).setRequestUrl(url).setRequestBody(body).
        this.requestBody = requestBody;
        return this;
    }

    public AcsPlayerException setRequestHeaders(String requestHeaders) {
        this.requestHeaders = requestHeaders;
        return this;
    }

    public AcsPlayerException setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }
    //endregion
}
