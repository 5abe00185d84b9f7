/*
 * Holds the state shared by requests and responses: a URL, an optional body and a header map from
 * names to value lists. The body getters substitute empty content when no body is set. The header
 * getters return the first value, or fall back to a lowercase lookup. Writers replace whole value
 * lists instead of appending. Several methods create an empty map on demand, so headers can become
 * non-null after a read as well as a write.
 */
package net.jalvovia;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.sq.api.core.util.DataUtils;
import com.sq.api.core.util.LogUtil;

abstract class HttpMessage {
    protected HttpBody body;
    /**
     * A raw map of names to List<String>. It is not copied, so setHeaders and getHeaders share the
     * caller's map.
     */
    protected Map headers;
    protected String url;

    public HttpMessage(String url, Map headers, HttpBody body) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    /**
     * Unlike the field, this never returns null: a missing body becomes an empty ByteArrayBody and
     * a warning is logged.
     */
    public HttpBody getBody() {
        HttpBody httpBody = this.body;
        if (httpBody == null) {
            LogUtil.w("body is null");
            httpBody = new ByteArrayBody(new byte[0]);
        }
        return httpBody;
    }

    public String getBodyString() {
        HttpBody httpBody = this.body;
        if (httpBody != null) {
            return httpBody.asString();
        }
        return "";
    }

    public byte[] getBodyBytes() {
        HttpBody httpBody = this.body;
        if (httpBody != null) {
            return httpBody.asBytes();
        }
        return new byte[0];
    }

    /**
     * Returns the first value, so [a, b] gives a. Returns null when the name is absent or has no
     * values.
     */
    public String getHeader(String name) {
        List<String> headerValues = getHeaderValues(name);
        if (headerValues == null || headerValues.isEmpty()) {
            return null;
        }
        return headerValues.get(0);
    }

    /**
     * A null map is replaced by an empty one before null is returned. An exact-key match with
     * values wins. Otherwise, including when the exact key holds an empty list, the name is
     * lowercased with Locale.ROOT and looked up in the map that DataUtils.toLowerKeyMap builds.
     */
    public List<String> getHeaderValues(String name) {
        Map map = this.headers;
        if (map == null) {
            this.headers = new HashMap();
            return null;
        }
        List<String> list = (List) map.get(name);
        if (list != null && !list.isEmpty()) {
            return list;
        }
        // Fall back to a case-insensitive lookup
        Map lowerCaseHeaders = DataUtils.toLowerKeyMap(this.headers);
        return (List) lowerCaseHeaders.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Collapses each header into one string in a new map. The last value wins, so [a, b] yields b,
     * unlike getHeader. A null or empty list maps to an empty string.
     */
    public Map<String, String> getSingleHeaders() {
        HashMap hashMap = new HashMap();
        Map map = this.headers;
        if (map != null) {
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                List list = (List) entry.getValue();
                if (list == null || list.isEmpty()) {
                    hashMap.put((String) entry.getKey(), "");
                } else if (list.size() > 1) {
                    hashMap.put((String) entry.getKey(), (String) list.get(list.size() - 1));
                } else {
                    hashMap.put((String) entry.getKey(), (String) list.get(0));
                }
            }
        }
        return hashMap;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Always merges with removeEmpty set to false, so null or empty values are stored as
     * one-element lists.
     */
    public void addHeaders(Map map) {
        mergeHeaders(map, false);
    }

    /**
     * Each key's values are replaced by a one-element list, never appended. When removeEmpty is true, a null
     * or empty value removes the header instead.
     */
    public void mergeHeaders(Map<String, String> map, boolean removeEmpty) {
        if (map == null) {
            return;
        }
        // Sized to the incoming map, since every entry may be added.
        if (this.headers == null) {
            this.headers = new HashMap(map.size());
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (removeEmpty && TextUtils.isEmpty(value)) {
                this.headers.remove(key);
            } else {
                // Each key gets its own mutable ArrayList, so a later edit to one header's list
                // does not affect another header.
                this.headers.put(key, new ArrayList<>(Collections.singletonList(entry.getValue())));
            }
        }
    }


    public void setBody(HttpBody httpBody) {
        this.body = httpBody;
    }

    /**
     * The map is created even when name is null, and is otherwise left unchanged. A null value is
     * stored as [null].
     */
    public void setHeader(String name, String value) {
        if (this.headers == null) {
            this.headers = new HashMap();
        }
        if (name == null) {
            return;
        }
        this.headers.put(name, new ArrayList<>(Collections.singletonList(value)));
    }

    /**
     * A null map leaves the existing headers untouched instead of clearing them. Otherwise all
     * headers are dropped and the new ones are added through addHeaders.
     */
    public void resetHeaders(Map map) {
        if (this.headers == null) {
            this.headers = new HashMap();
        }
        if (map == null) {
            return;
        }
        this.headers.clear();
        addHeaders(map);
    }


    /**
     * Stores the given map itself, and null is accepted.
     */
    public void setHeaders(Map map) {
        this.headers = map;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String toString() {
        return "HttpMessage{url='" + this.url + "', headers=" + this.headers + ", body=" + this.body + '}';
    }
}
