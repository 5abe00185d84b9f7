/*
 * Tells whether an app is a system app, counting updated system apps too.
 */
package com.cylara.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Package helpers.
 */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    public static boolean isSystemApp(ApplicationInfo info) {
        // Either flag is enough, and a null info gives false.
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    public static boolean isSystemApp(Context context) {
        return isSystemApp(context.getApplicationInfo());
    }
}
