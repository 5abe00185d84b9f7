/*
 * Parses text to an int and falls back to a caller-given default when the text is null or cannot
 * be parsed.
 */
package com.sq.cloudui.pub;

/**
 * 数字处理类
 */
public class NumberUtil {

    /**
     * 获取int数字，获取失败返回默认值
     */
    public static int optInt(CharSequence numStr, int defaultValue) {
        if (numStr == null) {
            return defaultValue;
        }
        try {
            // No trimming is done, so " 42" falls back to the default. "3000000000" overflows int
            // and also returns the default.
            return Integer.valueOf(numStr.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

}
