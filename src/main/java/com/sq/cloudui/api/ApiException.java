/*
 * Unchecked exception carrying a failed HTTP response; ApiRequestImpl throws it whenever a
 * response reports an error.
 */
package com.sq.cloudui.api;

import com.sq.cloudui.api.util.HttpResultUtil;

import net.jalvovia.HttpResponse2;

public class ApiException extends RuntimeException {
    private HttpResponse2 httpResponse;
    private int bizApiErrCode;

    public ApiException(HttpResponse2 httpResponse) {
        // Message and cause are both null when the response has no error; the business code is
        // taken from that same error.
        super(httpResponse.getError() != null ? httpResponse.getError().getMessage() : null,
                httpResponse.getError());
        this.httpResponse = httpResponse;
        this.bizApiErrCode = HttpResultUtil.getBizApiErrCode(httpResponse.getError());
    }

    public int getBizApiErrCode() {
        return bizApiErrCode;
    }

    public HttpResponse2 getHttpResponse() {
        return httpResponse;
    }
}
