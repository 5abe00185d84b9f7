/*
 * Abstracts an HTTP transport: one call maps an HttpRequest to its HttpResponse.
 */
package com.sq.api.core;

public interface IHttpClient {

    HttpResponse executeRequest(HttpRequest httpRequest);
}
