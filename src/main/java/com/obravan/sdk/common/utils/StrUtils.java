package com.obravan.sdk.common.utils;

/**
 * String helpers.
 */
public class StrUtils {

    /** 0 for null or text that is not a whole number. */
    public static int getInt(String str) {
        try {
            // trim() lets " 42 " parse as 42. Overflow, e.g. "3000000000", also gives 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
