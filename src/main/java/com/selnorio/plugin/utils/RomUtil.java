package com.selnorio.plugin.utils;

import android.content.Context;
import android.os.Build;

/**
 * The phone maker's ROM and its screen notch.
 */
public class RomUtil {

    public static boolean isOppo() {
        // A match on either manufacturer or brand counts, and case is ignored.
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER) || "oppo".equalsIgnoreCase(Build.BRAND);
    }

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || "xiaomi".equalsIgnoreCase(Build.BRAND);
    }

    /** A notch as OPPO, Huawei or MIUI (system property ro.miui.notch) report it. */
    public static boolean hasNotchScreen(Context context) {
        if (ScreenAdaptationUtil.hasNotchInOppo(context) || ScreenAdaptationUtil.hasNotchInHuawei(context)) {
            return true;
        }
        try {
            // SystemProperties is a hidden platform class reached by reflection. Any failure
            // counts as no notch.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object notch = properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0);
            // Only the value 1 means a notch; the default 0 is used when the property is unset.
            return Integer.valueOf(1).equals(notch);
        } catch (Exception e) {
            return false;
        }
    }
}
