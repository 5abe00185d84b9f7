/*
 * Sends trace events to TraceHelper.traceLog and stops every Throwable from reaching the caller.
 * When the call fails with UnsatisfiedLinkError, the same call is scheduled once more after 5000
 * ms through WorkUtil.execMainDelay; any other Throwable is only printed.
 */
package com.sq.cloudui.common.util;

import android.os.Bundle;

import com.zallevan.client.trace.TraceType;
import com.sq.cloudui.pub.thread.WorkUtil;
import com.sq.sdk.cloudgame.trace.TraceHelper;

public class TraceUtils {
    public static final String TAG = "TraceUtils";

    public static void traceElk(TraceType traceType, String classify, int code, String message, String userId, Bundle bundle) {
        try {
            TraceHelper.traceLog(traceType, classify, code, message, userId, bundle);
        } catch (Throwable e) {
            if (e instanceof UnsatisfiedLinkError) {
                // 本地库尚未就绪，五秒后在主线程重试
                WorkUtil.execMainDelay(()->{
                    try {
                        // The retry happens only once. A second failure is printed and nothing
                        // else is scheduled. The lambda captures the same Bundle object, so
                        // changes the caller makes to it before the delay ends are included.
                        TraceHelper.traceLog(traceType, classify, code, message, userId, bundle);
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                    }
                },5000L);
            } else {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the six values that traceElk takes into a single object.
     */
    private static class ElkEvent {
        private TraceType traceType;
        private String classify;
        private int code;
        private String message;
        private String userId;
        private Bundle bundle;

        public ElkEvent(TraceType traceType, String classify, int code, String message, String userId, Bundle bundle) {
            this.traceType = traceType;
            this.classify = classify;
            this.code = code;
            this.message = message;
            this.userId = userId;
            this.bundle = bundle;
        }
    }
}
