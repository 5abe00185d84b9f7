/*
 * Stand-in (hot-fix library, not served): the log switch and level of UnionSdkHotFix.
 */
package com.sq.sdkhotfix.log;

import android.util.Log;

public final class HotFixLogger {
    public int logLevel = Log.DEBUG;
    public boolean showLogFlag;

    public static final class InstanceHolder {
        public static final HotFixLogger INSTANCE = new HotFixLogger();
    }
}
