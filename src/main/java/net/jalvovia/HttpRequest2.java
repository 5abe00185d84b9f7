/*
 * The request form of HttpMessage, adding the HTTP method string and an opaque tag. The
 * no-argument constructor leaves the method, URL, headers and body all null.
 */
package net.jalvovia;

import java.util.Map;

public class HttpRequest2 extends HttpMessage {
    private String method;
    private Object tag;

    public HttpRequest2() {
        this(null, null, null, null);
    }

    /**
     * DefaultHttpClient passes method as given to setRequestMethod, and a value of HEAD also
     * disables input there.
     */
    public HttpRequest2(String method, String url, Map headers, HttpBody body) {
        super(url, headers, body);
        this.method = method;
    }


    public String getMethod() {
        return this.method;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Returns a fixed string, not the URL or the method.
     */
    public String toString() {
        return "http";
    }
}
