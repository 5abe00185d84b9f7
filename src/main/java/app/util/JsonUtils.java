/*
 * Writes a flat string map into the builder as a JSON object. Keys and non-null values are quoted,
 * and null values are written as bare null; {a=1, b=null} becomes {"a":"1","b":null}, in HashMap
 * iteration order.
 */
package app.util;

import java.util.HashMap;

public abstract class JsonUtils {
    public static void appendMapAsJson(StringBuilder stringBuilder, HashMap<String, String> map) {
        stringBuilder.append("{");
        boolean isFirstElement = true;

        for (String key : map.keySet()) {
            if (!isFirstElement) {
                stringBuilder.append(",");
            }

            String element = map.get(key);

            stringBuilder.append("\"").append(key).append("\":");
            if (element == null) {
                stringBuilder.append("null");
            } else {
                stringBuilder.append("\"").append(element).append("\"");
            }

            isFirstElement = false;
        }

        stringBuilder.append("}");
    }
}
