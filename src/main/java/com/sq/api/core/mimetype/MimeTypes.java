/*
 * Holds common MIME type constants and builds Content-Type values. For example,
 * getContentType("application/json", "utf-8") yields "application/json;charset=utf-8", with no
 * space after the semicolon.
 */
package com.sq.api.core.mimetype;

public class MimeTypes {

    public static final String TEXT_HTML = "text/html";
    public static final String TEXT_JAVASCRIPT = "text/javascript";
    public static final String APPLICATION_JSON = "application/json";

    public static String getContentType(String mimeType, String charset) {
        return mimeType + ';' + "charset=" + charset;
    }

    public static String utf8ContentType(String mimeType) {
        return getContentType(mimeType, "utf-8");
    }
}
