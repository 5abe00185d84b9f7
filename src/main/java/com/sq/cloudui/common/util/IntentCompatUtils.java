/*
 * Reads a Serializable extra from an Intent. On API 33 (TIRAMISU) and above it uses the typed
 * getSerializableExtra; below that it uses the untyped call with a cast. A null intent, or any
 * exception thrown while reading, gives null.
 */
package com.sq.cloudui.common.util;

import android.content.Intent;
import android.os.Build;

import java.io.Serializable;

public class IntentCompatUtils {

    public static <T extends Serializable> T getSerializableExtra(Intent intent, String key, Class<T> resultCls) {
        if (intent == null) {
            return null;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return intent.getSerializableExtra(key, resultCls);
            } else {
                // T erases to Serializable, so the cast checks nothing here. A value of another
                // class only fails where the caller uses it as T.
                return (T) intent.getSerializableExtra(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
