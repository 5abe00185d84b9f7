/*
 * Declares a static progress hook that takes a listener, a response and a progress value.
 */
package com.sq.api.core.callbak;

import com.sq.api.core.HttpResponse;

public abstract class HttpProgressNotifier {

    public static void dispatchProgress(final OnHttpRequestListener httpRequestListener, final HttpResponse response, final float progress) {
    }
}
