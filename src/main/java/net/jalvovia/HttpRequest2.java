package net.jalvovia;

import java.util.Map;

public class HttpRequest2 extends HttpMessage {
    private String method;
    private Object tag;

    public HttpRequest2() {
        this(null, null, null, null);
    }

    /**
     * Argument order is method, URL, headers, body, while the superclass takes the URL first.
     */
    public HttpRequest2(String str, String str2, Map map, HttpBody httpBody) {
        super(str2, map, httpBody);
        this.method = str;
    }


    public String getMethod() {
        return this.method;
    }

    public void setTag(Object obj) {
        this.tag = obj;
    }

    public void setMethod(String str) {
        this.method = str;
    }

    /**
     * Returns a fixed string; the URL, method and headers are left out.
     */
    public String toString() {
        return "http";
    }
}
