/*
 * Collects time-stamped trace lines in one shared, synchronized list and hands them to a callback
 * once per run. start clears the list and re-arms reporting; append records only while a callback
 * is set; report delivers the list and then empties it.
 */
package com.cylara.acsdk.helper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public final class TraceLog {
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    private final List<String> traceLog = Collections.synchronizedList(new LinkedList<>());
    private boolean isReported;
    private Callback mCallback;

    private TraceLog() {
    }

    public static TraceLog instance() {
        return Holder.singleton;
    }

    public void append(String message) {
        if (mCallback != null) {
            traceLog.add("[" + now() + "] " + message);
        }
    }

    public void append(String message, Object... args) {
        if (mCallback != null) {
            traceLog.add("[" + now() + "] " + String.format(message, args));
        }
    }

    private String now() {
        // SimpleDateFormat keeps mutable state, so concurrent appends share it under this lock.
        synchronized (sdf) {
            return sdf.format(new Date());
        }
    }

    public void report(int type) {
        Callback callback = mCallback;
        if (callback != null && !isReported) {
            isReported = true;
            // The same list is cleared right after the callback returns, so a callback that keeps
            // the entries must copy them first.
            callback.onTraceLog(type, traceLog);
            traceLog.clear();
        }
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }

    public void start() {
        traceLog.clear();
        isReported = false;
        append("TraceLog start ...");
    }

    public interface Callback {
        void onTraceLog(int type, List<String> dumps);
    }

    public static class Holder {
        public static final TraceLog singleton = new TraceLog();
    }
}
