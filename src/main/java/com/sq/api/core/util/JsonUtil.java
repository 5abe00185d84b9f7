/*
 * Wraps Gson for JSON conversion: it builds reflective Type objects for generic targets, parses
 * JSON into beans or lists, and serializes objects to strings or trees. Two Gson instances are
 * created once in the static block, one writing null fields and one omitting them, and each method
 * uses one of them. Conversion failures are logged through LogUtil and turned into a null return
 * rather than an exception, so callers see null both for missing input and for a parse error.
 */
package com.sq.api.core.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JsonUtil
{
    private static final String TAG = "JsonUtil";

    private static final Gson GSON_NO_NULL;
    private static Gson GSON;

    static
    {
        // GSON writes null fields and serves all parsing and the default toJson; GSON_NO_NULL is
        // reached only through toJson(obj, false).
        GSON = createGson(true);
        GSON_NO_NULL = createGson(false);
    }

    private static Gson createGson(boolean serializeNulls)
    {
        GsonBuilder builder = new GsonBuilder();
        if(serializeNulls)
        {
            builder.serializeNulls();
        }
        return builder.create();
    }


    /**
     * 构建类型 Integer[] returnType = JsonUtil.getArrayType(Integer.class);
     */
    public static Type getArrayType(Type type)
    {
        return TypeToken.getArray(type).getType();
    }

    /**
     * 构建类型 List<Integer> returnType = JsonUtil.getListType(Integer.class);
     */
    public static Type getListType(Type type)
    {
        return TypeToken.getParameterized(List.class, type).getType();
    }

    /**
     * 构建类型 Map<Integer, String> returnType = JsonUtil.getMapType(Integer.class, String.class);
     */
    public static Type getMapType(Type keyType, Type valueType)
    {
        return TypeToken.getParameterized(Map.class, keyType, valueType).getType();
    }

    /**
     * 获取Type Set<Integer> returnType = JsonUtil.getSetType(Integer.class);
     */
    public static Type getSetType(Type type)
    {
        return TypeToken.getParameterized(Set.class, type).getType();
    }

    /**
     * 获取Type Map<Integer, List<String>> Type returnType = JsonUtil.getType(Map.class,Integer.class, List<String>);
     */
    public static Type getType(Type rawType, Type... typeArguments)
    {
        // General form behind getListType, getMapType and getSetType; for nested generics, pass
        // the result of an inner getType call as a type argument.
        return TypeToken.getParameterized(rawType, typeArguments).getType();
    }

    /**
     * 根据类型将json字符串解析成泛型对象
     */
    public static <T> T toBean(String json, Type type)
    {
        try
        {
            // Gson returns null for a null json string; malformed text or a type mismatch lands in
            // the catch and also yields null.
            return GSON.fromJson(json, type);
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 根据类将json字符串解析成具体的对象
     */
    public static <T> T toBean(String json, Class<T> clz)
    {
        try
        {
            return GSON.fromJson(json, (Type) clz);
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * 解析json -> bean
     */
    public static <T> T toBean(JsonElement json, Class<T> clz)
    {
        try
        {
            return GSON.fromJson(json, (Type) clz);
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * bean -> json
     */
    public static String toJson(Object clz)
    {
        return toJson(clz, true);
    }

    /**
     * bean -> json
     *
     * @param serializeNulls 是否转换值为null的字段
     */
    public static String toJson(Object clz, boolean serializeNulls)
    {
        // With serializeNulls false, a field holding null is left out of the output instead of
        // being written as null.
        Gson gson = serializeNulls ? GSON : GSON_NO_NULL;
        try
        {
            return gson.toJson(clz);
        }
        catch(Exception e)
        {
            LogUtil.w(TAG, e.getMessage());
            return null;
        }

    }

    public static JsonElement toJsonTree(Object clz)
    {
        try
        {
            return GSON.toJsonTree(clz);
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    public static <T> List<T> toList(String json, Class<T[]> clz)
    {
        // Null or empty text returns null before Gson is reached. The parsed array is copied into
        // an ArrayList so the result can grow, unlike the fixed-size list from Arrays.asList.
        if(TextUtils.isEmpty(json))
        {
            return null;
        }

        try
        {
            return new ArrayList<>(Arrays.asList((GSON.fromJson(json, clz))));
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    public static <T> List<T> toList(List<T> list, Class<T[]> clz)
    {
        if(list == null)
        {
            return null;
        }

        try
        {
            // Converts a list by round-tripping it through JSON: the list is serialized, then
            // parsed as the target array type, so elements of another shape, for example generic
            // maps, come back as instances of the target class.
            return new ArrayList<T>(Arrays.asList((T[]) (GSON.fromJson(GSON.toJson(list), clz))));
        }
        catch(Exception e)
        {
            LogUtil.e(TAG, e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

}
