/*
 * Removes null and empty-text values from a map in place, descending into values that are
 * themselves maps.
 */
package com.sq.api.util;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public class MapUtil {

    private static boolean removeCondition(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            // Any CharSequence is tested through toString, so an empty StringBuilder also counts
            // as empty.
            if (TextUtils.isEmpty(value.toString())) {
                return true;
            }
        }
        return false;
    }

    public static void removeEmptyValue(Map<?, ?> map) {
        try {
            Iterator<? extends Map.Entry<?, ?>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = iterator.next();
                Object value = entry.getValue();
                if (removeCondition(value)) {
                    // Removal goes through the entry iterator, so the map can be changed during
                    // the walk. Any exception is caught and printed, and the walk ends there.
                    iterator.remove();
                }
                if (value instanceof Map) {
                    removeEmptyValue((Map<?, ?>) value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
