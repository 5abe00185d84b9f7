package com.sq.sdk.cloudgame.trace;

import android.os.Bundle;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.trace.TraceType;

public final class TraceHelper {

    /**
     * An upper-layer trace, sent with the client SDK's ELK tracer.
     */
    public static boolean traceLog(TraceType type, String classify, int code, String msg, String userId, Bundle params) {
        return CloudAppClient.tracerElk(type, classify, code, msg, userId, params);
    }
}
