/*
 * Writes begin and end markers to the debug log when debug logging is enabled for its tag.
 */
package com.selnorio.plugin.utils;

import android.util.Log;

public class KPILog {
    private static final String TAG = "IQIYIGAMESDK";
    
    /**
     * Evaluated once when the class loads, so a later change to the log level has no effect in
     * this process.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    public static final String PLUGIN_LOADING_TIME = "插件加载时长";
    
    public static void beginLog(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }

    public static void endLog(String s) {
        if (DEBUG)
            Log.d(TAG, s + "完毕");
    }
}
