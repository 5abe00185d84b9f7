/*
 * Prunes null and empty-text values from a map in place, and also descends into values that are
 * themselves maps.
 */
package com.sq.cloudui.pub;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * map相关操作工具
 */
public class MapUtil {

    /**
     * 移除是否满足条件
     */
    private static boolean removeCondition(Object value) {
        //值为null
        if (value == null) {
            // Null values are always removed. Text values are removed only when their length is
            // zero, so whitespace such as " " is kept.
            return true;
        }
        //值为字符串，且为空字符串
        return value instanceof CharSequence && TextUtils.isEmpty(value.toString());
    }


    /**
     * 移除map中为空的值的entry
     */
    public static void removeEmptyValue(Map<?, ?> dataMap) {
        try {
            Iterator<?> it = dataMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> entrySet = (Map.Entry<?, ?>) it.next();
                Object value = entrySet.getValue();

                // Removal goes through the iterator, so the loop can delete entries while it walks
                // them without a ConcurrentModificationException.
                if (removeCondition(value)) {//满足移除的条件
                    it.remove();
                }

                // The nested map is cleaned after the check above. A nested map left empty by this
                // pass stays in the parent as an empty map.
                if (value instanceof Map) {//是map,可以继续内部做移除值
                    removeEmptyValue((Map<?, ?>) value);
                }
            }
        } catch (Exception e) {
            // An unmodifiable map, for example, throws on remove. The exception is printed and the
            // map is left partly cleaned.
            e.printStackTrace();
        }
    }

}
