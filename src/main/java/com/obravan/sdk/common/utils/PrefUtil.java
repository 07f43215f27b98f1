/*
 * Reads and writes token strings under BaseConstant keys in a private preferences file, fetching
 * the SharedPreferences object again on each call.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;

/**
 * Access and refresh tokens of the logged-in account, in SharedPreferences "account_info".
 */
public class PrefUtil {

    private static final String PREF_FILE = "account_info";

    public static String getAccessToken(Context context) {
        // null when no token has been stored.
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(BaseConstant.ACCESSTOKEN, null);
    }

    public static void setAccessToken(Context context, String token) {
        // apply() writes to disk asynchronously, but a following getAccessToken already sees the
        // new value in memory.
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(BaseConstant.ACCESSTOKEN, token).apply();
    }

    public static void setRefreshToken(Context context, String token) {
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(BaseConstant.REFRESHTOKEN, token).apply();
    }
}
