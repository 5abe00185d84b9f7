/*
 * Reads ANDROID_ID from secure settings; callers always get a string, never null.
 */
package com.sq.api.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

    /**
     * The device's ANDROID_ID, or "" without a context.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null; it maps to "".
        return id == null ? "" : id;
    }
}
