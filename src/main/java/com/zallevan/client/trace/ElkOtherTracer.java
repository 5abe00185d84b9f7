/*
 * Singleton that sends miscellaneous errors as unthrottled OTHER records, built from a copy of the
 * caller's bundle plus code, message, url and source.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

public class ElkOtherTracer extends BaseElkTracer {
    private final static String TAG = "ElkOtherTracer";

    public static class SingletonHolder {
        private final static ElkOtherTracer INSTANCE = new ElkOtherTracer();

        private SingletonHolder() {
        }
    }

    private ElkOtherTracer() {
    }

    public static ElkOtherTracer getInstance() {
        return ElkOtherTracer.SingletonHolder.INSTANCE;
    }

    /**
     * The long errorCode is stored under "code" and the url under "method".
     */
    public void markTracer(Bundle bundle, String url, long errorCode, String errorMsg) {
        Bundle uploadBundle = new Bundle();
        uploadBundle.putAll(bundle);
        uploadBundle.putLong("code", errorCode);
        uploadBundle.putString("message", errorMsg);
        uploadBundle.putString("method", url);
        uploadBundle.putString("from", FROM_TAG);
        markTraceData(TraceType.OTHER, uploadBundle);
    }
}
