/*
 * Writes info and error lines to the Android log under one fixed tag, so the plugin's lines can be
 * filtered together.
 */
package com.bramelio.plugin.utils;

import android.util.Log;

/**
 * The payment plugin's log.
 */
public class PluginLogger {

    private static final String TAG = "BramelioPay";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
