/*
 * Converts between JSON and Java objects through two shared Gson instances that differ only in
 * whether null fields are written out. The Type helpers build generic types such as List<Foo> or
 * Map<K, V> for the toBean(String, Type) overload. Every conversion catches its own exceptions,
 * logs the message and returns null, so callers see null for bad input rather than an exception.
 */
package com.sq.cloudui.pub;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.sq.cloudui.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * json与实体类转换工具
 */
public final class JsonUtil {

    private static final String TAG = "JsonUtil";

    /**
     * Shared by every parse and by toJson when nulls are wanted; null fields appear as "field":
     * null in the output.
     */
    private static Gson GSON = createGson(true);

    /**
     * Used only by toJson(bean, false); null fields are left out of the output entirely.
     */
    private static final Gson GSON_NO_NULL = createGson(false);

    private static final Gson createGson(boolean serializeNulls) {
        GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
        if (serializeNulls) {
            builder.serializeNulls();
        }
        return builder.create();
    }

    /**
     * 获取数组类型
     */
    public static Type getArrayType(Type elementType) {
        return TypeToken.getArray(elementType).getType();
    }

    /**
     * 获取List类型
     */
    public static Type getListType(Type elementType) {
        return TypeToken.getParameterized(List.class, elementType).getType();
    }


    /**
     * 获取Map类型
     */
    public static Type getMapType(Type keyType, Type valueType) {
        return TypeToken.getParameterized(Map.class, keyType, valueType).getType();
    }


    /**
     * 获取Set类型
     */
    public static Type getSetType(Type elementType) {
        return TypeToken.getParameterized(Set.class, elementType).getType();
    }

    /**
     * 获取Type类型
     */
    public static Type getType(Type rawType, Type... typeArguments) {
        return TypeToken.getParameterized(rawType, typeArguments).getType();
    }

    /**
     * Json转Bean
     */
    public static <T> T toBean(String json, Class<T> type) {
        try {
            // Any CharSequence target returns the input text as-is, unparsed, so asking for a
            // String never fails on text that is not valid JSON.
            if (CharSequence.class.isAssignableFrom(type)) {//String的转换类
                return (T) json;
            }
            return GSON.fromJson(json, (Type) type);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Json转Bean
     */
    public static <T> T toBean(JsonElement json, Class<T> type) {
        try {
            return GSON.fromJson(json, (Type) type);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Json转Bean
     */
    public static <T> T toBean(String json, Type typeOfT) {
        try {
            return GSON.fromJson(json, typeOfT);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Bean转Json
     */
    public static String toJson(Object bean) {
        // Defaults to the null-writing instance.
        return toJson(bean, true);
    }

    /**
     * bean转Json
     */
    public static String toJson(Object bean, boolean isSerializeNull) {
        try {
            return isSerializeNull ? GSON.toJson(bean) : GSON_NO_NULL.toJson(bean);
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * bean转为JsonElement
     */
    public static JsonElement toJsonTree(Object bean) {
        try {
            return GSON.toJsonTree(bean);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Json转List
     */
    public static <T> List<T> toList(String json, Class<T[]> clazz) {
        // Null or empty text returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            T[] array = GSON.fromJson(json, clazz);
            // Arrays.asList gives a fixed-size view, so the elements are copied into an ArrayList
            // that callers can add to. A JSON "null" makes the array null, Arrays.asList then
            // throws, and the catch returns null.
            return new ArrayList<>(Arrays.asList(array));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Json转List
     */
    public static <T> List<T> toList(List<T> list, Class<T[]> clazz) {
        if (list == null) {
            return null;
        }
        try {
            // Writes the list to JSON and reads it back as the array type. This rebuilds each
            // element as the array's component type, so a list whose elements were parsed as maps
            // comes back as a list of beans.
            T[] array = GSON.fromJson(GSON.toJson(list), clazz);
            return new ArrayList<>(Arrays.asList(array));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

}
