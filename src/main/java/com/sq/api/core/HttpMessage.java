/*
 * Holds a URL, an optional Body and a map from header names to value lists, shared by requests and
 * responses. Header writers create the map when it is null. Lookups try the exact name before a
 * case-insensitive match, but writers store names as given, so one header can exist under several
 * casings. Body getters substitute empty values for a null body.
 */
package com.sq.api.core;

import android.text.TextUtils;

import com.sq.api.core.util.DataUtils;
import com.sq.api.core.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class HttpMessage {

    public Body<?> body;

    public Map<String, List<String>> multiMapHeaders;

    public String url;

    public HttpMessage(String url, Map<String, List<String>> multiMapHeaders, Body<?> body) {
        this.url = url;
        this.body = body;
        this.multiMapHeaders = multiMapHeaders;
    }

    /**
     * Appends rather than replaces: addHeader("A","1") then addHeader("A","2") leaves A -> [1, 2].
     * The stored list is changed in place, so it must be modifiable. A null key is dropped after
     * the map is created.
     */
    public void addHeader(String key, String value) {
        if (multiMapHeaders == null) {
            multiMapHeaders = new HashMap<>();
        }
        if (key == null) {
            return;
        }
        List<String> list = multiMapHeaders.get(key);
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(value);
        multiMapHeaders.put(key, list);
    }

    public boolean containsHeader(String key) {
        List<String> valueList = getHeaderValueList(key);
        return valueList != null && !valueList.isEmpty();
    }

    public Body<?> getBody() {
        Body<?> body = this.body;
        // A fresh empty ByteBody is returned but not stored, so the field stays null.
        if (body == null) {
            LogUtil.d("body is null");
            body = new ByteBody(new byte[0]);
        }
        return body;
    }

    public String getBodyByteString() {
        if (body != null) {
            return body.byteString();
        }
        return "";
    }

    public byte[] getBodyBytes() {
        if (body != null) {
            return body.getBytes();
        }
        return new byte[0];
    }

    public int getContentLength() {
        if (body != null) {
            return body.getContentLength();
        }
        return 0;
    }

    public String getContentType() {
        return getHeaderValue("Content-Type");
    }

    /**
     * Returns the first value, while getHeaders keeps the last: for X -> [a, b] this gives a and
     * getHeaders gives b.
     */
    public String getHeaderValue(String key) {
        List<String> valueList = getHeaderValueList(key);
        if (valueList != null && !valueList.isEmpty()) {
            return valueList.get(0);
        }
        return null;
    }

    /**
     * The case-insensitive pass runs only when the exact key misses or maps to an empty list, and
     * it calls DataUtils.toLowerKeyMap each time; a header stored as "Content-Type" is found for
     * "content-type" this way. When the map is null it is created and null is returned.
     */
    public List<String> getHeaderValueList(String key) {
        List<String> valueList = null;
        if (multiMapHeaders == null) {
            multiMapHeaders = new HashMap<>();
        } else {
            valueList = multiMapHeaders.get(key);
            if (valueList == null || valueList.isEmpty()) {
                String lowerKey = key.toLowerCase(Locale.ROOT);
                Map<String, List<String>> lowerCaseKeyMap = DataUtils.toLowerKeyMap(multiMapHeaders);
                valueList = lowerCaseKeyMap.get(lowerKey);
            }
        }
        return valueList;
    }

    /**
     * Builds a new map holding the last value of each list, or "" for a null or empty list.
     */
    public Map<String, String> getHeaders() {
        HashMap<String, String> singleHeaders = new HashMap<>();
        if (multiMapHeaders != null) {
            Set<Map.Entry<String, List<String>>> entrySet = multiMapHeaders.entrySet();
            for (Map.Entry<String, List<String>> entry : entrySet) {
                List<String> valueList = entry.getValue();
                if (valueList != null && !valueList.isEmpty()) {
                    if (valueList.size() > 1) {
                        singleHeaders.put(entry.getKey(), valueList.get(valueList.size() - 1));
                    } else {
                        singleHeaders.put(entry.getKey(), valueList.get(0));

                    }
                } else {
                    singleHeaders.put(entry.getKey(), "");
                }
            }
        }
        return singleHeaders;
    }

    public Map<String, List<String>> getMultiMapHeaders() {
        return multiMapHeaders;
    }

    public String getUrl() {
        return url;
    }

    public void putHeaders(Map<String, String> headers) {
        putHeaders(headers, false);
    }

    public void setBody(Body<?> body) {
        this.body = body;
    }

    /**
     * Overwrites only the exact key "Content-Type"; an entry stored as "content-type" stays beside
     * it.
     */
    public void setContentType(String contentType) {
        if (multiMapHeaders == null) {
            multiMapHeaders = new HashMap<>();
        }
        multiMapHeaders.put("Content-Type", new ArrayList<>(
                Collections.singletonList(contentType)));
    }

    public void setHeader(String key, String value) {
        if (multiMapHeaders == null) {
            multiMapHeaders = new HashMap<>();
        }
        if (key == null) {
            return;
        }
        multiMapHeaders.put(key, new ArrayList<>(
                Collections.singletonList(value)));
    }

    /**
     * A null map returns before clear(), so existing headers are kept; an empty map removes them
     * all.
     */
    public void setHeaders(Map<String, String> headers) {
        if (multiMapHeaders == null) {
            multiMapHeaders = new HashMap<>();
        }
        if (headers == null) {
            return;
        }
        multiMapHeaders.clear();
        putHeaders(headers);
    }

    public void setMultiMapHeaders(Map<String, List<String>> multiMapHeaders) {
        this.multiMapHeaders = multiMapHeaders;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "HttpMessage{" +
                "url='" + url + '\'' +
                ", headers=" + multiMapHeaders +
                ", body=" + body +
                '}';
    }

    /**
     * With isCleanIfValueNull true, a null or empty value removes the key, so {A: ""} deletes A.
     * Otherwise each entry replaces that key's list with a one-value list. Headers not named in
     * the map stay.
     */
    public void putHeaders(Map<String, String> headers, boolean isCleanIfValueNull) {
        if (headers == null) {
            return;
        }

        if (multiMapHeaders == null) {
            multiMapHeaders = new HashMap<>(headers.size());
        }

        Set<Map.Entry<String, String>> entrySet = headers.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (isCleanIfValueNull && TextUtils.isEmpty(value)) {
                multiMapHeaders.remove(key);
            } else {
                multiMapHeaders.put(key, new ArrayList<>(
                        Collections.singletonList(entry.getValue())));
            }
        }
    }
}
