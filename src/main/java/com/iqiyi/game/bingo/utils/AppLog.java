package com.iqiyi.game.bingo.utils;

import android.util.Log;

/**
 * Bingo's log, under one tag. fd and fw are always written (forced); the others only while
 * DEBUG is on.
 */
public class AppLog {

    private static final String TAG = "Bingo";

    /**
     * Public and mutable. Turning it off silences v, d, i, w and e, but not fd and fw.
     */
    public static boolean DEBUG = true;

    public static void v(String msg) {
        if (DEBUG) Log.v(TAG, msg);
    }

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (DEBUG) Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    public static void fd(String msg) {
        Log.d(TAG, msg);
    }

    public static void fw(String msg) {
        Log.w(TAG, msg);
    }
}
