/*
 * Singleton tracer for API request results: each call copies the caller's bundle, adds code,
 * message, url, request text and source, and sends it as an API_REQ record with a 5 s throttle.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

public class ElkApiTracer extends BaseElkTracer {
    private final static String TAG = "ElkApiTracer";

    private static volatile ElkApiTracer mInstance;
    private ElkApiTracer() {
    }

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to threads
     * that skip the lock.
     */
    public static ElkApiTracer getInstance() {
        if (mInstance == null) {
            synchronized (ElkApiTracer.class) {
                if (mInstance == null) {
                    mInstance = new ElkApiTracer();
                }
            }
        }
        return mInstance;
    }

    public void markApiReqTracer(Bundle bundle, int code, String message, String url, String showMsg) {
        Bundle uploadBundle = new Bundle();
        // Working on a copy leaves the caller's bundle unchanged by the key filtering.
        uploadBundle.putAll(bundle);
        uploadBundle.putInt("code", code);
        uploadBundle.putString("message", message);
        uploadBundle.putString("method", url);
        uploadBundle.putString("request_info", showMsg);
        uploadBundle.putString("from", FROM_TAG);
        markTraceDataDelay(TraceType.API_REQ, uploadBundle, 5 * 1000);
    }
}
