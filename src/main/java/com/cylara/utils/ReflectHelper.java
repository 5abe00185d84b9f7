/*
 * Reads, writes and invokes fields and methods by name, private ones included. Every accessor goes
 * through findField or findMethod. Both start at the given class, or at the object's runtime
 * class, and walk up the superclass chain, so a member declared lower down shadows one of the same
 * name higher up. The first hit is made accessible and used. findMethod chooses among overloads by
 * testing each runtime argument against the parameter types with accepts and box.
 */
package com.cylara.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls methods and reads or writes fields by name, hidden ones included.
 */
public final class ReflectHelper {
    private ReflectHelper() {
    }

    public static Class<?> getClass(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    public static Object invokeMethod(Object obj, String name, Object... args) throws Exception {
        return findMethod(obj.getClass(), name, args).invoke(obj, args);
    }

    public static Object invokeStaticMethod(Class<?> cls, String name, Object... args) throws Exception {
        // Invoking with a null receiver works only for a static method; a matching instance method
        // fails at invoke with NullPointerException.
        return findMethod(cls, name, args).invoke(null, args);
    }

    public static Object getStaticField(Class<?> cls, String name) throws Exception {
        return findField(cls, name).get(null);
    }

    public static Object getField(Object obj, String name) throws Exception {
        return findField(obj.getClass(), name).get(obj);
    }

    public static void setField(Object obj, String name, Object value) throws Exception {
        findField(obj.getClass(), name).set(obj, value);
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        // getDeclaredField sees only the class's own fields, so the loop climbs to reach inherited
        // ones; interfaces are not searched.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    private static Method findMethod(Class<?> cls, String name, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            // getDeclaredMethods has no fixed order, so if two overloads in one class both accept
            // the arguments, either may be returned.
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }

    /**
     * Example: args (5, null) match (int, String), since Integer boxes int and null fits any
     * reference type, but not (int, int), because null cannot fill a primitive.
     */
    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length)
            return false;
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null) {
                if (types[i].isPrimitive())
                    return false;
            } else if (!box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive())
            return t;
        if (t == int.class) return Integer.class;
        if (t == boolean.class) return Boolean.class;
        if (t == long.class) return Long.class;
        if (t == float.class) return Float.class;
        if (t == double.class) return Double.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        // char is the only parameter primitive left after the seven tests above.
        return Character.class;
    }
}
