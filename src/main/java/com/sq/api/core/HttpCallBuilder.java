/*
 * Fluent builder for one raw HttpRequest bound to a given IHttpClient and URL. The setters collect
 * the method, headers and body, and buildRequest turns them into a request. execute sends that
 * request through SyncHttpCall on the calling thread, while async sends it through AsyncHttpCall
 * and reports to a listener. Each send builds a new request from the current fields.
 */
package com.sq.api.core;

import android.text.TextUtils;

import com.sq.api.core.callbak.OnHttpRequestListener;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class HttpCallBuilder {

    private Body<?> data;
    private Map<String, String> headers;

    private String method;

    private String url;
    private final IHttpClient httpClient;

    public HttpCallBuilder(IHttpClient httpClient, String url) {
        this.httpClient = httpClient;
        this.url = url;
    }

    /**
     * Method defaults to GET here, unlike HttpApiRequest's POST. The normalised value is written
     * back to the field. The request is created with the builder's headers, and Charset
     * is set on it.
     */
    private HttpRequest buildRequest() {
        if (TextUtils.isEmpty(this.method)) {
            this.method = "GET";
        } else {
            this.method = this.method.toUpperCase(Locale.ROOT);
        }
        HttpRequest httpRequest = new HttpRequest(
                this.method, this.url, null, this.data);
        httpRequest.setHeaders(this.headers);
        httpRequest.setHeader("Charset", "utf-8");
        return httpRequest;
    }

    /**
     * Returns at once; the listener gets the response later on the main thread.
     */
    public void async(OnHttpRequestListener listener) {
        AsyncHttpCall call = new AsyncHttpCall(this.httpClient, buildRequest());
        call.execute(listener);
    }

    /**
     * Sends through SyncHttpCall on the calling thread and returns what its execute returns.
     */
    public HttpResponse execute() {
        SyncHttpCall call = new SyncHttpCall(this.httpClient, buildRequest());
        return call.execute();
    }

    public HttpCallBuilder setData(Body<?> data) {
        this.data = data;
        return this;
    }

    /**
     * Creates an insertion-ordered map on first use; a repeated name overwrites the earlier value.
     */
    public HttpCallBuilder setHeader(String name, String value) {
        if (this.headers == null) {
            this.headers = new LinkedHashMap<>();
        }
        this.headers.put(name, value);
        return this;
    }

    /**
     * Replaces the whole map by reference and drops headers set before; later setHeader calls
     * write into the caller's map when it is not null.
     */
    public HttpCallBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Not normalised here; buildRequest upper-cases it or defaults it to GET.
     */
    public HttpCallBuilder setMethod(String method) {
        this.method = method;
        return this;
    }
}
