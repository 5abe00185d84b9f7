/*
 * A single-method contract: send an HttpRequest2 and get back an HttpResponse2.
 */
package net.jalvovia;

public interface HttpClient {
    HttpResponse2 execute(HttpRequest2 request);
}
