/*
 * Gathers one streaming session in mSteamingBundle. Each step merges the caller's keys, appends
 * its step code to a comma-separated route and stores a snapshot of its own fields under
 * router_<step>. Only the start, share-start, failed and success calls upload the gathered bundle
 * as a STREAMING record; other steps only gather. Failed and success end the session by clearing
 * the bundle and route, so the next session starts empty. One instance holds this state for all
 * callers.
 */
package com.zallevan.client.trace;

import android.os.Bundle;
import android.util.Log;


public class ElkCpcStreamTracer extends BaseElkTracer {
    private final static String TAG = "CpcElkTracer";
    private final static String KEY_PORTMAPS = "portmaps";
    private final static String KEY_SCREENSHOT_CALLBACK_URL = "screenshot_callback_url";

    /**
     * Session fields; the latest step's code, message and costTime overwrite earlier ones at the
     * top level.
     */
    private Bundle mSteamingBundle = new Bundle();
    /**
     * Route of step codes; null between sessions and recreated by the first step.
     */
    private StringBuffer mSteamingStepsBuffer;

    private ElkCpcStreamTracer() {
    }

    /**
     * Applied only to the per-step copy before it is turned into a string, not to mSteamingBundle.
     */
    private void filterUselessKey(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        synchronized (this) {
            try {
                bundle.remove(KEY_PORTMAPS);
                bundle.remove(KEY_SCREENSHOT_CALLBACK_URL);
            } catch (Exception e) {
            }
        }
    }

    public void markStreamingAPIRequest(StreamingSteps streamingStep, Bundle bundle, int code, String message, String showMsg, int retryCount) {
        Bundle uploadBundle = new Bundle();
        // retryCount and request_info ride in the bundle handed on, so they also end up in
        // mSteamingBundle.
        uploadBundle.putAll(bundle);
        uploadBundle.putInt("code", code);
        uploadBundle.putString("message", message);
        uploadBundle.putInt("retryCount",retryCount);
        uploadBundle.putString("request_info", showMsg);
        markStreamingSteps(streamingStep, uploadBundle, code, message);
    }

    public void markStreamingCacheLicense(Bundle bundle, String message) {
        // The code is always 200 for this step.
        markStreamingSteps(StreamingSteps.LAUNCH_CACHE_LICENSE, bundle, 200, message);
    }

    public void markStreamingShareStart(Bundle bundle) {
        if (bundle != null) {
            mSteamingBundle.putAll(bundle);
        }
        filterKeyWhiteList(mSteamingBundle);
        // Sends a snapshot but leaves the session open, so later steps keep adding to the same
        // route.
        markStreamingSteps(StreamingSteps.SHARE_START, bundle, 0, "shareStart");
        markTraceData(TraceType.STREAMING, mSteamingBundle);
    }

    public void markStreamingStart(Bundle bundle) {
        if (bundle != null) {
            mSteamingBundle.putAll(bundle);
        }
        filterKeyWhiteList(mSteamingBundle);
        // Example: START, then QUEUE, then SUCCESS gives "st_start," in the first upload and
        // "st_start,st_queue,st_received_IFrame_success," in the final one.
        markStreamingSteps(StreamingSteps.START, bundle, 0, "start");
        markTraceData(TraceType.STREAMING, mSteamingBundle);
    }

    /**
     * Final upload for a failed session, followed by the reset.
     */
    public void markStreamingStartFailed(Bundle bundle, int code, String message, long costTime) {
        markStreamingSteps(StreamingSteps.FAILED, bundle, code, message, costTime);
        markTraceData(TraceType.STREAMING, mSteamingBundle);
        mSteamingStepsBuffer = null;
        mSteamingBundle.clear();
    }

    public void markStreamingStartSuccess(Bundle bundle, int code, String message, long costTime) {
        markStreamingSteps(StreamingSteps.SUCCESS, bundle, code, message, costTime);
        markTraceData(TraceType.STREAMING, mSteamingBundle);
        mSteamingStepsBuffer = null;
        mSteamingBundle.clear();
    }

    public synchronized void markStreamingSteps(StreamingSteps streamingStep, Bundle bundle, int code, String message) {
        // Records the step with a costTime of 0.
        markStreamingSteps(streamingStep, bundle, code, message, 0L);
    }

    public void markStreamingSteps(StreamingSteps streamingStep, Bundle bundle, int code, String message, long costTime) {
        try {
            Bundle uploadBundle = new Bundle();
            if (bundle != null) {
                uploadBundle.putAll(bundle);
            }
            uploadBundle.putInt("code", code);
            uploadBundle.putString("message", message);
            uploadBundle.putLong("costTime", costTime);
            // Filters the per-step copy; mSteamingBundle is filtered again when markTrace uploads
            // it.
            filterKeyWhiteList(uploadBundle);

            if (mSteamingStepsBuffer == null) {
                mSteamingStepsBuffer = new StringBuffer();
            }
            // Each step, repeats included, adds its code and a trailing comma.
            mSteamingStepsBuffer.append(streamingStep.getValue());
            mSteamingStepsBuffer.append(",");
            if (bundle != null) {
                mSteamingBundle.putAll(bundle);
            }

            mSteamingBundle.putString("stream_router", mSteamingStepsBuffer.toString());
            filterUselessKey(uploadBundle);
            // One entry per step name, so a repeated step keeps only its latest snapshot.
            mSteamingBundle.putString("router_" + streamingStep.getValue(), uploadBundle.toString());
            mSteamingBundle.putString("step", streamingStep.getValue());
            mSteamingBundle.putInt("code", code);
            mSteamingBundle.putString("message", message);
            mSteamingBundle.putLong("costTime", costTime);
            mSteamingBundle.putString("from", FROM_TAG);
        } catch (Exception e) {
            // A failure is only logged, and the step may be partly recorded.
            Log.e(TAG, "markStreamingSteps error " + e.getMessage());
        }
    }

    public static ElkCpcStreamTracer getInstance() {
        return Holder.INSTANCE;
    }

    public static final class Holder {
        private static final ElkCpcStreamTracer INSTANCE = new ElkCpcStreamTracer();

        private Holder() {
        }
    }

    /**
     * These value strings are what appear in the route, the router_ keys and the step field.
     */
    public enum StreamingSteps {
        START("st_start"),
        SHARE_START("st_share_start"),
        QUEUE("st_queue"),
        ANNOUNCEMENT("st_announcement"),
        LAUNCH_CACHE("st_launch_cache"),
        LAUNCH_CACHE_INFO("st_launch_cache_info"),
        LAUNCH_CACHE_FAILED("st_launch_cache_failed"),
        LAUNCH_CACHE_LICENSE("st_launch_cache_license"),
        API_REQ_CHECK_PHONE_STATUS("st_api_req_check_phone_status"),
        API_REQ_OPEN_STREAMING_INFO("st_api_req_openstreaming_info"),
        API_REQ_FAILED("st_api_req_failed"),
        ACSDEMO_CALL_LAUNCH("st_call_acsdemo_launch"),
        START_IMPL_EXCEPTION("st_start_impl_exception"),
        FAILED("st_callback_failed"),
        SUCCESS("st_received_IFrame_success"),
        RETRY("st_retry"),

        PAUSE("st_pause"),
        RESUME("st_resume");

        StreamingSteps(String value) {
            this.value = value;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }
}
