/*
 * Resolves one id per install and keeps it in a static field. sync first reads the stored id from
 * private preferences; on first run it takes ANDROID_ID, or a random 64-bit hex value when that is
 * empty, and stores it. isInitialized and getOpenUDID only reflect the last sync, so getOpenUDID
 * returns null until sync has run.
 */
package org.velreren.video.util.udid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * An id for this install: ANDROID_ID, else a random 64-bit hex number, kept in private preferences.
 */
public class OpenUDID_manager {

    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    private static String sOpenUDID;

    public static boolean isInitialized() {
        return sOpenUDID != null;
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }

    public static synchronized void sync(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(PREF_KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                // Hex is written without leading zeros, so the length varies: 255L gives "ff" and
                // -1L gives sixteen f's.
                id = Long.toHexString(new SecureRandom().nextLong());
            }
            sp.edit().putString(PREF_KEY, id).apply();
        }
        sOpenUDID = id;
    }
}
