/*
 * Reads and writes string values in one private preferences file. set uses apply, so get sees the
 * change at once while the disk write finishes in the background.
 */
package com.velreren.security.fingerprint.wrapper.sp;

import android.content.Context;

/**
 * The fingerprint library's preferences, in one private file.
 */
public class FpSpHelper {

    private static final String SP_NAME = "fingerprint_sp";

    public static String get(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void set(Context context, String key, String value) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
