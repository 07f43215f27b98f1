package org.velreren.video.util;

import android.content.Context;

/**
 * The app's own package facts.
 */
public class ApkUtil {

    /** The app's versionName, or "". */
    public static String getApkVersion(Context context) {
        try {
            // versionName can be null when the manifest sets none; both that and a failed lookup
            // give "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
