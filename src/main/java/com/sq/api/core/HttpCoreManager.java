/*
 * Process-wide holder of the IHttpClient used when no other client is given. The holder class
 * creates the single instance on the first getInstance call. A default HttpClientDefaultImpl is
 * kept apart from the current client, and null replacements are refused, so getHttpClient never
 * returns null.
 */
package com.sq.api.core;

import com.sq.api.core.util.LogUtil;

public class HttpCoreManager {

    private static final String TAG = "HttpCoreManager";

    private final IHttpClient defaultHttpClient = new HttpClientDefaultImpl();

    public static final class SingleHolder {
        private static final HttpCoreManager INSTANCE = new HttpCoreManager();

        private SingleHolder() {
        }
    }

    public static HttpCoreManager getInstance() {
        return SingleHolder.INSTANCE;

    }

    private IHttpClient httpClient;

    public IHttpClient getDefaultHttpClient() {
        return this.defaultHttpClient;
    }

    public synchronized IHttpClient getHttpClient() {
        if (this.httpClient == null) {
            return this.defaultHttpClient;
        }
        return this.httpClient;
    }

    /**
     * Synchronized together with getHttpClient, so a replaced client is seen by the next reader.
     */
    public synchronized void setHttpClient(IHttpClient httpClient) {
        if (httpClient == null) {
            LogUtil.w(TAG, "ignore null IHttpClient");
            return;
        }
        this.httpClient = httpClient;
    }

    private HttpCoreManager() {
        this.httpClient = this.defaultHttpClient;
    }

}
