/*
 * Singleton that sends collection errors as unthrottled SUDUN_COLLECT records, built from a copy
 * of the caller's bundle plus string code, message, url and source.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

public class ElkSudunTracer extends BaseElkTracer {
    private final static String TAG = "ElkSudunTracer";

    public static class SingletonHolder {
        private final static ElkSudunTracer INSTANCE = new ElkSudunTracer();

        private SingletonHolder() {
        }
    }

    private ElkSudunTracer() {
    }

    public static ElkSudunTracer getInstance() {
        return ElkSudunTracer.SingletonHolder.INSTANCE;
    }

    public void markTracer(Bundle bundle, String url, String errorCode, String errorMsg) {
        Bundle uploadBundle = new Bundle();
        uploadBundle.putAll(bundle);
        uploadBundle.putString("code", errorCode);
        uploadBundle.putString("message", errorMsg);
        uploadBundle.putString("method", url);
        uploadBundle.putString("from", FROM_TAG);
        // This type makes markTrace use the separate Sudun upload call instead of the behavior
        // upload.
        markTraceData(TraceType.SUDUN_COLLECT,uploadBundle);
    }
}
