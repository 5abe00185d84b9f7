/*
 * A fluent builder collects key/value pairs in insertion order and turns them into an org.json
 * JSONObject. Each put stores the pair in one LinkedHashMap and returns the same builder, so calls
 * can be chained. A repeated key replaces the earlier value but keeps its first position.
 * buildJSONObject creates a new JSONObject from the map on every call, so the builder can keep
 * adding after a build.
 */
package com.sq.cloud.flutter.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class KVUtil {

    public static JSONBuilder newJSONBuilder() {
        return new JSONBuilder();
    }

    public static class JSONBuilder {

        /**
         * The map is insertion-ordered, so entries reach JSONObject in the order put was called.
         */
        private LinkedHashMap<String, Object> map;

        public JSONBuilder() {
            map = new LinkedHashMap<>();
        }

        public JSONObject buildJSONObject() {
            return new JSONObject(map);
        }

        public JSONBuilder put(String key, String value) {
            map.put(key, value);
            return this;
        }

        public JSONBuilder put(@NonNull String name, boolean value) {
            map.put(name, value);
            return this;
        }

        public JSONBuilder put(@NonNull String name, double value) {
            map.put(name, value);
            return this;
        }

        /**
         * Primitive overloads box the value (Integer here) before storing it.
         */
        public JSONBuilder put(@NonNull String name, int value) {
            map.put(name, value);
            return this;
        }

        public JSONBuilder put(@NonNull String name, long value) {
            map.put(name, value);
            return this;
        }

        public JSONBuilder put(@NonNull String name, @Nullable Object value) {
            map.put(name, value);
            return this;
        }

    }
}
