/*
 * Singleton that flattens a JSON profile object into a copy of the caller's bundle and sends it as
 * an unthrottled STREAM_PROFILE record.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ElkProfileTracer extends BaseElkTracer {
    private final static String TAG = "ElkProfileTracer";

    public static class SingletonHolder {
        private final static ElkProfileTracer INSTANCE = new ElkProfileTracer();

        private SingletonHolder() {
        }
    }

    private ElkProfileTracer() {
    }

    public static ElkProfileTracer getInstance() {
        return ElkProfileTracer.SingletonHolder.INSTANCE;
    }

    /**
     * Nothing is sent when jsonObj is null; the whole record depends on it.
     */
    public void markTracer(Bundle bundle, String url, long errorCode, JSONObject jsonObj, String errorMsg) {
        Bundle uploadBundle = new Bundle();
        uploadBundle.putAll(bundle);
        if (jsonObj != null) {
            Iterator<String> it = jsonObj.keys();
            while (it.hasNext()) {
                String key = it.next();
                try {
                    Object value = jsonObj.get(key);
                    // Each top-level value is stored as its string form, so a number 30 becomes
                    // "30" and a nested object becomes its JSON text; a key that cannot be read is
                    // skipped.
                    uploadBundle.putString(key, value.toString());
                } catch (JSONException e) {
                }

            }

            // Set after the flattening, so these fields overwrite JSON keys of the same name.
            uploadBundle.putLong("code", errorCode);
            uploadBundle.putString("message", errorMsg);
            uploadBundle.putString("method", url);
            uploadBundle.putString("from", FROM_TAG);
            markTraceData(TraceType.STREAM_PROFILE, uploadBundle);
        }
    }
}
