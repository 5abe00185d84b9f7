/*
 * Gathers the steps of one session in a singleton. markStepsInfo merges bundle fields into
 * mLocalBundle and appends a step and message object to a JSON array; markInfoEnd adds the final
 * fields, attaches the array as step_data text and sends one RTSA2STREAM record. After a send both
 * are reset, so the next session starts empty.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElkRtsa2StreamTracer extends BaseElkTracer {
    private final static String TAG = "ElkRtsa2StreamTracer";

    private Bundle mLocalBundle = new Bundle();

    private JSONArray mTraceStepsJson;

    private ElkRtsa2StreamTracer() {
    }

    public static ElkRtsa2StreamTracer getInstance() {
        return Inner.INSTANCE;
    }

    public static final class Inner {
        private static final ElkRtsa2StreamTracer INSTANCE = new ElkRtsa2StreamTracer();

        private Inner() {
        }
    }

    public void markInfoEnd(Bundle bundle, String message) {
        // A null bundle returns without sending, and the gathered steps stay for a later call.
        if (bundle == null) {
            return;
        }

        try {
            mLocalBundle.putAll(bundle);
            if (mTraceStepsJson != null) {
                mLocalBundle.putString("step_data", mTraceStepsJson.toString());
            }
            if (!TextUtils.isEmpty(message)) {
                mLocalBundle.putString("message", message);
            }
            mLocalBundle.putString("from", FROM_TAG);
            markTraceData(TraceType.RTSA2STREAM, mLocalBundle);
            // Skipped if a line above throws, in which case the session state is kept.
            mLocalBundle.clear();
            mTraceStepsJson = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void markStepsInfo(Bundle bundle, String step, String message) {
        try {
            if (bundle != null) {
                mLocalBundle.putAll(bundle);
            }
            // Example: steps "a" then "b" end up as step_data [{"step":"a",...},{"step":"b",...}]
            // in the final record.
            JSONObject stepObj = new JSONObject();
            stepObj.put("step", step);
            stepObj.put("message", message);
            if (mTraceStepsJson == null) {
                mTraceStepsJson = new JSONArray();
            }
            mTraceStepsJson.put(stepObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
