/*
 * Singleton that sends failure events as unthrottled FAILURE records, built from a copy of the
 * caller's bundle plus code, message, the isAcsLaunch flag, the launch phase and source.
 */
package com.zallevan.client.trace;

import android.os.Bundle;

import com.zallevan.client.launch.PlayerLauncher;

public class ElkFailureTracer extends BaseElkTracer {
    private final static String TAG = "ElkFailureTracer";

    public static class SingletonHolder {
        private final static ElkFailureTracer INSTANCE = new ElkFailureTracer();

        private SingletonHolder() {
        }
    }

    private ElkFailureTracer() {
    }

    public static ElkFailureTracer getInstance() {
        return ElkFailureTracer.SingletonHolder.INSTANCE;
    }

    public void markTracer(Bundle bundle, boolean isAcsLaunch, String code, String message) {
        Bundle uploadBundle = new Bundle();
        uploadBundle.putAll(bundle);
        uploadBundle.putString("code", code);
        uploadBundle.putString("message", message);
        uploadBundle.putBoolean("isAcsLaunch", isAcsLaunch);
        // A true isStreaming gives "streaming"; false or missing gives "starting", since
        // Bundle.getBoolean defaults to false.
        uploadBundle.putString("timeLine", PlayerLauncher.getInstance().getLaunchBundle().getBoolean("isStreaming") ? "streaming" : "starting");
        uploadBundle.putString("from", FROM_TAG);
        markTraceData(TraceType.FAILURE, uploadBundle);
    }
}
