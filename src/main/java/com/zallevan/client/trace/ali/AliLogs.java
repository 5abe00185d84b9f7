package com.zallevan.client.trace.ali;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Behaviour log of a process. The log service's SDK is not part of this build, so the records go
 * to the device log, tagged with the channel and the process trace id.
 */
public final class AliLogs {
    private static final String TAG = "AliLogs";
    private static final AliLogs INSTANCE = new AliLogs();
    private String mChannel;
    private String mProcessTraceId;

    public static AliLogs getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String channel, String processTraceId) {
        mChannel = channel;
        mProcessTraceId = processTraceId;
    }

    public synchronized void addLog(JSONObject log) {
        if (mProcessTraceId != null) {
            Log.i(TAG, mChannel + " " + mProcessTraceId + " " + log);
        }
    }

    public synchronized void fini() {
        mProcessTraceId = null;
    }
}
