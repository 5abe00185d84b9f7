/*
 * Singleton that sends cache errors as unthrottled CACHE records, built from a copy of the
 * caller's bundle plus code, message, url and source.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

public class ElkCacheTracer extends BaseElkTracer {
    private final static String TAG = "ElkCacheTracer";

    /**
     * The holder's instance is created when getInstance first touches it; class initialisation
     * runs once, so every caller shares it.
     */
    public static class SingletonHolder {
        private final static ElkCacheTracer INSTANCE = new ElkCacheTracer();

        private SingletonHolder() {
        }
    }

    private ElkCacheTracer() {
    }

    public static ElkCacheTracer getInstance() {
        return ElkCacheTracer.SingletonHolder.INSTANCE;
    }

    public void markTracer(Bundle bundle, String url, long errorCode, String errorMsg) {
        Bundle uploadBundle = new Bundle();
        uploadBundle.putAll(bundle);
        uploadBundle.putLong("code", errorCode);
        uploadBundle.putString("message", errorMsg);
        uploadBundle.putString("method", url);
        uploadBundle.putString("from", FROM_TAG);
        markTraceData(TraceType.CACHE, uploadBundle);
    }
}
