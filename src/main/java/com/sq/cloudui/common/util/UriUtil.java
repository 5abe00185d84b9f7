/*
 * Joins URL segments into one string, skipping null or empty segments. The first kept segment is
 * copied verbatim. After that, exactly one slash is placed at each join: one is added when neither
 * side has a slash, and one is dropped when both do.
 */
package com.sq.cloudui.common.util;

import android.text.TextUtils;

public class UriUtil {

    /**
     * 拼接页面链接，根据情况自动拼上必要的斜杠
     */
    public static String joinUrl(String... paths) {
        StringBuilder urlBuilder = new StringBuilder();
        char lastChar;
        boolean isStartSlash;
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (urlBuilder.length() == 0) {
                urlBuilder.append(path);
            } else {
                lastChar = urlBuilder.charAt(urlBuilder.length() - 1);
                isStartSlash = lastChar == '/';
                if (path.startsWith("/")) {
                    if (isStartSlash) {
                        urlBuilder.append(path.substring(1));
                    } else {
                        urlBuilder.append(path);
                    }
                } else {
                    if (isStartSlash) {
                        urlBuilder.append(path);
                    } else {
                        urlBuilder.append("/");
                        urlBuilder.append(path);
                    }
                }
            }
        }
        return urlBuilder.toString();
    }
}
