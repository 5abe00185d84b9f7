/*
 * Wraps a single HttpResponse, fixed at construction, and returns it unchanged through its getter.
 */
package com.sq.api;

import com.sq.api.core.HttpResponse;

public class HttpApiResult {

    private HttpResponse httpResponse;


    public HttpApiResult(HttpResponse httpResponse) {
        this.httpResponse = httpResponse;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }
}
