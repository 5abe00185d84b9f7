/*
 * String helpers for joining, masking, replacing characters, case-insensitive prefix checks and
 * null or empty fallbacks. The resource-id overloads resolve their defaults through ResUtil.
 */
package com.sq.cloudui.pub;

import android.text.TextUtils;

import androidx.annotation.StringRes;

import java.util.List;
import java.util.Locale;

/**
 * 字符串的工具类
 */
public class StringUtil {


    /**
     * Only null is skipped, so an empty string counts as a match. If every argument is null, the
     * result is "".
     */
    public static CharSequence getFirstNotNullText(CharSequence... textS) {
        for (CharSequence text : textS) {
            if (text != null) {
                return text;
            }
        }
        return "";
    }

    /**
     * 字符串集合，通过分隔符串联起来
     *
     * @param arrays   集合
     * @param splitter 分割字符
     */
    public static String join(List<String> arrays, String splitter) {
        // Each element is appended via StringBuilder, so a null element becomes "null". A null
        // list throws.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < arrays.size(); i++) {
            if (i == 0) {
                sb.append(arrays.get(i));
            } else {
                sb.append(splitter);
                sb.append(arrays.get(i));
            }
        }
        return sb.toString();
    }


    /**
     * 手机号脱敏
     *
     * @param phone 手机号
     */
    public static String makeMobileEncode(String phone) {
        // For example, "13812345678" becomes "138****5678". Values of 7 characters or fewer are
        // returned unchanged, and a null phone throws.
        if (phone.length() > 7) {
            return StringUtil.replace(phone, '*', 3, 7);
        }
        return phone;
    }


    /**
     * 字符替换
     *
     * @param str     原始字符
     * @param replace 替换字符
     * @param start   开始位置
     * @param end     结束位置
     */
    public static String replace(CharSequence str, char replace, int start, int end) {
        // Replaces the characters in the half-open range [start, end). Positions past the length
        // are ignored, so an end beyond the string does not throw.
        int length = str.length();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            if (i >= start && i < end) {
                chars[i] = replace;
            } else {
                chars[i] = str.charAt(i);
            }
        }
        return new String(chars);
    }

    /**
     * 忽略大小写的方式判断字符是否以xx开始
     *
     * @param str    字符串内容
     * @param prefix 需要被判断的字符
     */
    public static boolean startWithIgnoreCase(String str, String prefix) {
        if (str == null || prefix == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercase mapping independent of the device language, such as
        // Turkish dotted and dotless i.
        str = str.toLowerCase(Locale.ROOT);
        prefix = prefix.toLowerCase(Locale.ROOT);
        return str.startsWith(prefix);
    }

    /**
     * 对象的toString方法转字符，判空返回默认值
     * <p>
     * null || ""
     *
     * @param defaultValue 默认值
     */
    public static String toStringIfEmpty(Object tag, String defaultValue) {
        if (tag == null) {
            return defaultValue;
        }

        String tagStr = tag.toString();
        // Unlike toStringIfNull, a tag whose toString is empty also gets the default.
        if (TextUtils.isEmpty(tagStr)) {
            return defaultValue;
        }

        return tagStr;
    }

    /**
     * null 时返回默认值，否则返回对象的toString方法
     */
    public static String toStringIfNull(Object tag, String defaultValue) {
        if (tag == null) {
            return defaultValue;
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        return tag.toString();
    }

    public static String toStringIfNull(Object tag, @StringRes int resDefaultValue) {
        // The resource string is looked up even when tag is non-null and the default goes unused.
        return toStringIfNull(tag, ResUtil.getString(resDefaultValue));
    }

    public static String toStringIfEmpty(Object tag, @StringRes int resDefaultValue) {
        return toStringIfEmpty(tag, ResUtil.getString(resDefaultValue));
    }

    public static String toStringNull2Empty(Object tag) {
        return toStringIfNull(tag, "");
    }

}
