/*
 * Adds a status code, the originating request and a Throwable to HttpMessage. OkHttpClientImpl
 * starts the code at -1 and sets error on an IOException, so a -1 code with a non-null error marks
 * a request that got no response.
 */
package com.sq.api.core;

import java.util.List;
import java.util.Map;

public class HttpResponse extends HttpMessage {

    private Throwable error;

    private HttpRequest request;

    private int statusCode;

    public HttpResponse(int statusCode, String url, Map<String, List<String>> multiMapHeaders,
                        Body<?> body) {
        super(url, multiMapHeaders, body);
        this.statusCode = statusCode;
    }

    public Throwable getError() {
        return error;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
