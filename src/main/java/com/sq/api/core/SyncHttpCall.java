/*
 * Binds one request to a client. Each execute() call delegates to the client's executeRequest
 * again with the same request.
 */
package com.sq.api.core;

public class SyncHttpCall {

    private IHttpClient client;
    private HttpRequest httpRequest;

    public SyncHttpCall(IHttpClient client, HttpRequest httpRequest) {
        this.client = client;
        this.httpRequest = httpRequest;
    }

    public HttpResponse execute() {
        return client.executeRequest(httpRequest);
    }
}
