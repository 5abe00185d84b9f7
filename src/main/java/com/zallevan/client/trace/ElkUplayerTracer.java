/*
 * Singleton that sends events from the upper layer, marked from "upLayer" instead of the shared
 * source tag, with the caller choosing the trace type. Records go through markTraceDataDelay with
 * a 5 s throttle.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.text.TextUtils;

public class ElkUplayerTracer extends BaseElkTracer {
    private final static String TAG = "ElkUplayerTracer";

    private static volatile ElkUplayerTracer mInstance;

    private ElkUplayerTracer() {
    }

    public static ElkUplayerTracer getInstance() {
        if (mInstance == null) {
            synchronized (ElkUplayerTracer.class) {
                if (mInstance == null) {
                    mInstance = new ElkUplayerTracer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Optional fields are added only when set: an empty flag, message or userId is left out, and a
     * code of 0 is never written.
     */
    public void markTrace(TraceType traceType, String messageFlag, int messageCode, String message, String userId,
                          Bundle extraData) {
        try {
            Bundle uploadBundle = new Bundle();
            uploadBundle.putAll(extraData);
            uploadBundle.putString("from", "upLayer");
            if (!TextUtils.isEmpty(messageFlag)) {
                uploadBundle.putString("classify", messageFlag);
            }
            if (messageCode != 0) {
                uploadBundle.putInt("code", messageCode);
            }
            if (!TextUtils.isEmpty(message)) {
                uploadBundle.putString("message", message);
            }
            if (!TextUtils.isEmpty(userId)) {
                uploadBundle.putString("userId", userId);
            }

            // An API_REQ type takes the immediate path only if extraData carries a new "method";
            // SUDUN_COLLECT skips the throttle.
            markTraceDataDelay(traceType, uploadBundle, 5 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
