/*
 * Adapts an IRequestListener to OnHttpRequestListener: progress callbacks go to
 * HttpProgressNotifier.dispatchProgress with this adapter as their source, and each final response
 * is handed, with the wrapped listener, to HttpApiDispatch.notifyListener.
 */
package com.zallevan.client.api.dispatch;

import com.zallevan.client.api.IRequestListener;
import com.sq.api.core.HttpResponse;
import com.sq.api.core.callbak.OnHttpRequestListener;
import com.sq.api.core.callbak.HttpProgressNotifier;

public final class ResponseListenerAdapter implements OnHttpRequestListener {

    public final IRequestListener listener;

    public ResponseListenerAdapter(IRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgress(HttpResponse response, float progress) {
        HttpProgressNotifier.dispatchProgress(this, response, progress);
    }

    @Override
    public final void onResponse(HttpResponse response) {
        HttpApiDispatch.notifyListener(listener, response);
    }
}
