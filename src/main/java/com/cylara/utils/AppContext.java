/*
 * Keeps process-wide static state taken from the Context passed to initialize: the context itself,
 * the app's uid and an ABI string read from the native library directory. Until initialize runs,
 * the getters return null and the uid is 0, and any exception inside initialize is swallowed.
 */
package com.cylara.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public final class AppContext {
    private static int uid;
    private static String libCpuAbi;
    private static Context context;

    /**
     * 1000 is Android's system user id (Process.SYSTEM_UID).
     */
    public static boolean checkSystemUid() {
        return uid == 1000;
    }

    public static Context get() {
        return context;
    }

    public static String getLibCpuAbi() {
        return libCpuAbi;
    }

    public static void initialize(Context appContext) {
        String cpuABIStr;
        try {
            ApplicationInfo ai = appContext.getApplicationInfo();
            context = appContext;
            uid = ai.uid;

            // The last path segment of the native library dir names the ABI
            int idx = ai.nativeLibraryDir.lastIndexOf('/');
            // For example, /data/app/x/lib/arm64 gives arm64; with no '/', the index is -1 and the
            // whole path is kept.
            cpuABIStr = ai.nativeLibraryDir.substring(idx + 1);
			if (!"".equals(cpuABIStr) && !"".equals(cpuABIStr)) {
				cpuABIStr = Build.CPU_ABI;
			}
            libCpuAbi = cpuABIStr;
        }
        catch (Exception ex) {
        }
    }
}
