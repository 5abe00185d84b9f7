/*
 * Formats a header map as log text, with one header per line and its values joined by commas.
 */
package com.sq.api.core.util;

import java.util.List;
import java.util.Map;

public class HeadersFormat {

    /**
     * One "name: v1,v2" line per header, for logs. A null map gives "".
     */
    public static String headers2Text(Map<String, List<String>> headers) {
        StringBuilder sb = new StringBuilder();
        if (headers == null) {
            return "";
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // A newline goes before every entry except the first, so there is none at the end;
            // {A:[1,2], B:null} gives "A: 1,2\nB: ".
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(entry.getKey()).append(": ");
            List<String> values = entry.getValue();
            if (values != null) {
                sb.append(String.join(",", values));
            }
        }
        return sb.toString();
    }
}
