/*
 * Static hook for passing a result string to a client callback; its body is empty.
 */
package com.zallevan.client.api;

public abstract class CloudAppCallbackHelper {
    public static void notifyCallback(CloudAppClient.Callback callback, String result) {

    }
}
