package com.velreren.security.fingerprint.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Emptiness checks: (x, size) is true for null or fewer than size elements; the forms without
 * a size use 1.
 */
class FpCollectionUtils {

    static boolean isEmptyList(List<?> list) {
        return isEmpty(list, 1);
    }

    static boolean isEmptyList(List<?> list, int size) {
        return isEmpty(list, size);
    }

    static boolean isEmpty(Collection<?> c) {
        return isEmpty(c, 1);
    }

    static boolean isEmpty(Collection<?> c, int size) {
        // size sets the minimum: isEmpty(list, 3) is true for a list of 2.
        return c == null || c.size() < size;
    }

    static <T> boolean isEmpty(T[] c) {
        return isEmpty(c, 1);
    }

    static <T> boolean isEmpty(T[] c, int size) {
        return c == null || c.length < size;
    }

    static boolean isEmpty(Map<?, ?> map) {
        return isEmpty(map, 1);
    }

    static boolean isEmpty(Map<?, ?> map, int size) {
        return map == null || map.size() < size;
    }

    static boolean isEmptyMap(Map<?, ?> map) {
        return isEmpty(map, 1);
    }

    static boolean isEmptyArray(Object[] array, int size) {
        return array == null || array.length < size;
    }

    /** Also true for what is not an array. */
    static boolean isEmptyArray(Object arrayObj) {
        // Array.getLength also covers primitive arrays, which the Object[] forms can't take.
        return arrayObj == null || !arrayObj.getClass().isArray() || Array.getLength(arrayObj) < 1;
    }
}
