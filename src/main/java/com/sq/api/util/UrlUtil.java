/*
 * Joins a base URL and a path with a single slash between them. A path that is already an absolute
 * http or https URL is returned unchanged, and a null argument makes the method return the other
 * argument.
 */
package com.sq.api.util;

import com.sq.api.core.util.LogUtil;

public class UrlUtil {

    private static final String TAG = "UrlUtil";
    public static String joinUrl(String baseUrl, String pathSegment) {
        if (baseUrl == null) {
            LogUtil.w(TAG, "baseUrl is null");
            return pathSegment;
        }
        if (pathSegment == null) {
            return baseUrl;
        }
        // 检查 pathSegment 是否已经是完整地址，(pathSegment 为独立域名，不进行拼接)
        if (pathSegment.startsWith("https://") || pathSegment.startsWith("http://")) {
            return pathSegment;
        }
        // 判断 baseUrl 是否以斜杠结尾
        if (baseUrl.endsWith("/")) {
            // 判断 pathSegment 是否以斜杠开头
            if (pathSegment.startsWith("/")) {
                // 去掉 pathSegment 前面的斜杠
                return baseUrl + pathSegment.substring(1);
            } else {
                // 直接拼接
                return baseUrl + pathSegment;
            }
        } else {
            // 判断 pathSegment 是否以斜杠开头
            if (pathSegment.startsWith("/")) {
                // 直接拼接
                return baseUrl + pathSegment;
            } else {
                // 在中间添加一个斜杠
                return baseUrl + "/" + pathSegment;
            }
        }
    }
}
