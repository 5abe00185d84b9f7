/*
 * STAND-IN for ZXingLite's LogUtils (see com.king.zxing.CameraScan): warnings go to the Android log.
 */
package com.king.zxing.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ZXingLite";

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
