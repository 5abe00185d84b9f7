/*
 * Reads and writes small values kept per user or per record in one private preferences file of the
 * application. Each key is a fixed prefix joined to the id, so each id gets its own entry under
 * each prefix. Writes use apply, so they are visible in memory at once and reach disk later.
 */
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences keys of the SDK, kept per user or per record.
 */
public final class SpConst {
    private static final String SP_NAME = "sq_cloud_sdk";
    private static final String KEY_TELRIBEX_CLASSIFY = "telribex_classify_";
    private static final String KEY_RESOLUTION_STATE = "resolution_state_";
    private static final String KEY_REPORTED = "reported_";

    /**
     * Opened from the application context, so a short-lived Activity passed in is not what the
     * preferences hang on.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getTelriBexClassify(Context context, String userId) {
        // Null when nothing was stored; CloudPlayerActivity switches anything but "tablet", null
        // included, to "tablet".
        return sp(context).getString(KEY_TELRIBEX_CLASSIFY + userId, null);
    }

    public static void putTelriBexClassify(Context context, String userId, String classify) {
        sp(context).edit().putString(KEY_TELRIBEX_CLASSIFY + userId, classify).apply();
    }

    /**
     * 0 means the screen's own size, any other value is a FrameAspectType ordinal.
     */
    public static int getSetResolutionState(Context context, String userId) {
        return sp(context).getInt(KEY_RESOLUTION_STATE + userId, 0);
    }

    public static void putSetResolutionState(Context context, String userId, int state) {
        sp(context).edit().putInt(KEY_RESOLUTION_STATE + userId, state).apply();
    }

    public static boolean isReported(Context context, String recordId) {
        return sp(context).getBoolean(KEY_REPORTED + recordId, false);
    }
}
