/*
 * Parses text to an int, returning defValue for null or for text Integer.valueOf rejects, such as
 * "12a".
 */
package com.sq.api.util;

public class NumberUtil {

    public static int parseInt(CharSequence s, int defValue) {
        if (s == null) {
            return defValue;
        }
        try {
            return Integer.valueOf(s.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defValue;
    }

}
