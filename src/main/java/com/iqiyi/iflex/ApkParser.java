/*
 * Registers plugin APK files. Each file not already stored as a value in iFlex.pluginApkFiles is
 * parsed into a PluginApk. A valid result is stored under its package name in both pluginApkFiles
 * and loadedPlugins.
 */
package com.iqiyi.iflex;

import android.util.Log;

import java.io.File;

public class ApkParser {

    static void parseApkFiles(File[] files) {
        if (files != null && files.length > 0) {
            final int length = files.length;
            for (int i = 0; i < length; i++) {
                final File apk = files[i];
                // Files already recorded are skipped, so running this again over the same listing
                // does not parse them twice.
                if (!iFlex.pluginApkFiles.containsValue(apk)) {
                    parseApkFile(apk);
                }
            }
        }
    }

    private static boolean parseApkFile(File apk) {
        Log.d("iFlex.ApkParser", "parseAndCheckPluginApk: apk=" + apk.getAbsolutePath());
        if (apk != null) {
            PluginApk plugin = new PluginApk(iFlex.getContext(), apk.getAbsolutePath());
            if (plugin.valid) {
                iFlex.pluginApkFiles.put(plugin.getPackageName(), apk);
                Log.d("iFlex.ApkParser", "parseAndCheckPluginApk: checked plugin Apk=" + plugin.getPackageName());
                iFlex.loadedPlugins.put(plugin.getPackageName(), plugin);
                return true;
            }
        }
        return false;
    }
}
