/*
 * Adds an HTTP method name and an untyped extra object to HttpMessage. The no-argument constructor
 * leaves method, URL, headers and body null, and toString returns the fixed string "http".
 */
package com.sq.api.core;

import java.util.List;
import java.util.Map;

public class HttpRequest extends HttpMessage {

    private Object extra;
    private String method;

    public HttpRequest() {
        this(null, null, null, null);
    }

    public Object getExtra() {
        return extra;
    }

    public String getMethod() {
        return method;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public HttpRequest(String method, String url, Map<String, List<String>> headers, Body<?> body) {
        super(url, headers, body);
        this.method = method;
    }

    @Override
    public String toString() {
        return "http";
    }
}
