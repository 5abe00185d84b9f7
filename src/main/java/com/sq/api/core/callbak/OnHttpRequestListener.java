/*
 * Only onResponse must be implemented; onProgress defaults to an empty method.
 */
package com.sq.api.core.callbak;

import com.sq.api.core.HttpResponse;

/**
 * Http请求回调
 */
public interface OnHttpRequestListener {
    default void onProgress(HttpResponse httpResponse, float progress) {
    }

    void onResponse(HttpResponse httpResponse);
}
