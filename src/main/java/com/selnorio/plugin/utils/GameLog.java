/*
 * Sends debug, info, error and warning messages to Android's Log under the fixed tag GAMELOG, so
 * filtering on that tag shows all of them.
 */
package com.selnorio.plugin.utils;

import android.util.Log;

public class GameLog {

    private static final String TAG = "GAMELOG";

    public static void log_d(String msg){
        Log.d(TAG, msg);
    }

    public static void log_i(String msg){
        Log.i(TAG, msg);
    }

    public static void log_e(String msg){
        Log.e(TAG, msg);
    }

    public static void log_w(String msg){
        Log.w(TAG, msg);
    }
}
