/*
 * The response form of HttpMessage, carrying the status code, an optional error and the request it
 * answers.
 */
package net.jalvovia;

import java.util.Map;

public class HttpResponse2 extends HttpMessage {
    private HttpRequest2 request;
    private Throwable error;
    private int statusCode;

    /**
     * DefaultHttpClient creates it with status -1 and fills in the status, URL, headers and body
     * as the exchange progresses.
     */
    public HttpResponse2(int statusCode, String url, Map headers, HttpBody body) {
        super(url, headers, body);
        this.statusCode = statusCode;
    }

    public Throwable getError() {
        return this.error;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    /**
     * Set in place of a thrown exception when execute fails. When it is non-null, the other fields
     * may be only partly filled.
     */
    public void setError(Throwable th) {
        this.error = th;
    }

    public void setRequest(HttpRequest2 httpRequest) {
        this.request = httpRequest;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
