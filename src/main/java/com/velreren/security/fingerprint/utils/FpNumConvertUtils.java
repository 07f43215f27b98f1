/*
 * Converts objects and strings to numbers and booleans without throwing. Each method catches any
 * failure, including null input, and returns the given default. Number instances are narrowed
 * directly, while other values go through their trimmed text. The decimal helper drops ","
 * separators when asked, for decimalToInt and always for decimalToLong.
 */
package com.velreren.security.fingerprint.utils;

import java.math.BigDecimal;

/**
 * Number conversions that fall back to the given default (0 when none is given) on null or bad input.
 */
class FpNumConvertUtils {

    private static BigDecimal decimal(Object obj, boolean dropSeparators) {
        // String.valueOf turns null into "null", which BigDecimal rejects, so null input ends in
        // the caller's default.
        String s = String.valueOf(obj).trim();
        return new BigDecimal(dropSeparators ? s.replace(",", "") : s);
    }

    static int toInt(Object value, int defaultVal) {
        return parseInt(value, defaultVal);
    }

    /** A decimal text's whole part; with separatorFlag, thousands separators (",") are dropped first. */
    static int decimalToInt(Object objStr, int defaultVal, boolean separatorFlag) {
        try {
            // intValue drops the fraction: "1,234.9" with separatorFlag gives 1234. Without the
            // flag the comma makes BigDecimal fail, and defaultVal is returned.
            return decimal(objStr, separatorFlag).intValue();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    static boolean toBoolean(Object obj, boolean defaultValue) {
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        String s = obj == null ? "" : String.valueOf(obj).trim();
        // Only "true" or "false" in any case and "1" or "0" are recognised. Values such as "yes"
        // or "2" give defaultValue.
        if ("true".equalsIgnoreCase(s) || "1".equals(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s) || "0".equals(s)) {
            return false;
        }
        return defaultValue;
    }

    static int getInt(String num, int defaultVal) {
        return parseInt(num, defaultVal);
    }

    static float toFloat(Object objStr, float defaultVal) {
        return parseFloat(objStr == null ? null : String.valueOf(objStr), defaultVal);
    }

    static double toDouble(Object objStr, double defaultVal) {
        try {
            return Double.parseDouble(String.valueOf(objStr).trim());
        } catch (Exception e) {
            return defaultVal;
        }
    }

    static long toLong(Object objStr, long defaultVal) {
        return parseLong(objStr, defaultVal);
    }

    /** With removePoint the fraction is dropped, else the value is rounded half up. */
    static long decimalToLong(Object objStr, long defaultVal, boolean removePoint) {
        try {
            BigDecimal d = decimal(objStr, true);
            // For example "2.5" gives 2 with removePoint and 3 without it, and "-2.5" gives -2 and
            // -3.
            return removePoint ? d.longValue() : d.setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        } catch (Exception e) {
            return defaultVal;
        }
    }

    static float parseFloat(String value, float nDefault) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return nDefault;
        }
    }

    static int parseInt(String pStr, int nDefault) {
        try {
            // trim lets " 42 " parse. A null string throws NullPointerException, which the catch
            // also turns into nDefault.
            return Integer.parseInt(pStr.trim());
        } catch (Exception e) {
            return nDefault;
        }
    }

    static int parseInt(Object pObj, int nDefault) {
        // A Double 3.9 gives 3, and a Long outside int range keeps only its low 32 bits.
        return pObj instanceof Number ? ((Number) pObj).intValue() : parseInt(pObj == null ? null : String.valueOf(pObj), nDefault);
    }

    static long parseLong(String pStr, long nDefault) {
        try {
            return Long.parseLong(pStr.trim());
        } catch (Exception e) {
            return nDefault;
        }
    }

    static long parseLong(Object pObj, long nDefault) {
        return pObj instanceof Number ? ((Number) pObj).longValue() : parseLong(pObj == null ? null : String.valueOf(pObj), nDefault);
    }

    static int parseInt(String str) {
        return parseInt(str, 0);
    }
}
