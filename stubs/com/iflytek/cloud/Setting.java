// Stand-in for the iFlytek MSC speech SDK (speech recognition; not served).
package com.iflytek.cloud;

public class Setting {
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }
}
