/*
 * Every field lookup goes through findField(Class, String), and the other field methods turn its
 * checked exception into IllegalArgumentException. Method calls go through invokeMethod, which
 * walks the same superclass chain. The overloads taking forceAccess pass the flag nowhere, since
 * every lookup sets the member accessible anyway.
 */
package com.iqiyi.iflex.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection on fields and methods, declared on the given class or one of its superclasses,
 * made accessible. A target of null means a static member. Failures are thrown unchecked, but
 * for findField(Class, String).
 */
public class ReflectUtils {

    /**
     * The first class that declares the name wins, so a subclass field hides a same-named
     * superclass field. Interfaces are not searched, because the walk follows getSuperclass only.
     */
    public static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached once getSuperclass of Object has returned null.
        throw new NoSuchFieldException(name + " in " + cls);
    }

    public static Field findField(Class<?> cls, String name, boolean forceAccess) {
        return getField(cls, name);
    }

    public static Field getField(Class<?> cls, String name) {
        try {
            return findField(cls, name);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null target works only for a static field; Field.get throws NullPointerException for an
     * instance field.
     */
    public static Object getValue(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Object readField(Object target, Class<?> cls, String name) {
        return getValue(getField(cls, name), target);
    }

    public static Object readField(Object target, Class<?> cls, String name, boolean forceAccess) {
        return readField(target, cls, name);
    }

    public static Object getFieldValue(Object target, Class<?> cls, String name) {
        return readField(target, cls, name);
    }

    public static Object getFieldValue(Object target, Class<?> cls, String name, boolean forceAccess) {
        return readField(target, cls, name);
    }

    /**
     * A value of the wrong type makes Field.set throw its own IllegalArgumentException, which
     * passes through unwrapped.
     */
    public static void writeField(Object target, Class<?> cls, String name, Object value) {
        try {
            getField(cls, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void setField(Class<?> cls, Object target, String name, Object value) {
        writeField(target, cls, name, value);
    }

    public static void setFieldValue(Object target, Class<?> cls, String name, Object value) {
        writeField(target, cls, name, value);
    }

    /**
     * types must equal the declared parameter types exactly, because getDeclaredMethod matches
     * them as given. The catch turns an access failure, and any exception thrown by the invoked
     * method itself, into IllegalStateException. Only a name found in no class gives
     * IllegalArgumentException.
     */
    public static Object invokeMethod(Class<?> cls, String name, Object target, Class<?>[] types, Object[] args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method.invoke(target, args);
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no method " + name + " in " + cls);
    }

    /**
     * Called with no arguments after types, args is an empty array, which invoke accepts for a
     * method without parameters.
     */
    public static Object callMethod(Class<?> cls, String name, Object target, Class<?>[] types, Object... args) {
        return invokeMethod(cls, name, target, types, args);
    }
}
