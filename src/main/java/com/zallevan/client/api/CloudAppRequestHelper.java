/*
 * Static entry point taking a listener, URL and timeout; its body is empty.
 */
package com.zallevan.client.api;

public abstract class CloudAppRequestHelper {
    public static void sendRequest(IRequestListener listener, String url, float timeout) {

    }
}
