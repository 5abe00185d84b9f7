/*
 * Declares callbacks that receive an outgoing HttpRequest and a resulting HttpResponse.
 */
package com.sq.api.core;

public interface OnRequestHandler {
    void onRequest(HttpRequest request);

    void onResponse(HttpResponse response);
}
