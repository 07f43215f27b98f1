/*
 * Launches the system install and uninstall screens for an Activity, checks whether packages are
 * installed, and keeps a per-package counter in the apk_install_history shared preferences.
 * installApk first relaxes file permissions along the APK's path. It then either hands the file to
 * PermissionHelper, or builds a view intent through getInstallAppIntent and starts it only when
 * some activity resolves it. isAppInListInstalled tests a comma-separated list with isAppInstalled
 * and increments the history counter of the first installed package, which isAppInstalledInHistory
 * later reads back without asking the package manager.
 */
package com.obravan.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.permission.AndPermission;
import com.obravan.permission.PermissionHelper;

import java.io.File;
import java.util.List;

public class ApkUtils {
    /**
     * Log tag used by every log call in this class.
     */
    private static final String TAG = "ENJOY_GAME";

    /**
     * Returns null when either argument is null or AndPermission.getFileUri yields no URI;
     * installApk treats null as a failed install.
     */
    private static Intent getInstallAppIntent(Activity activity, File file) {
        if (activity == null || file == null) {
            return null;
        }
        Intent installAppIntent = new Intent(Intent.ACTION_VIEW);
        // Starts the installer in a new task instead of on the caller's back stack.
        installAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the activity that handles this intent read the URI attached below.
        installAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = AndPermission.getFileUri(activity, file);
        if (uri == null) {
            return null;
        }
        Log.d(TAG, "Data Uri = > " + uri.toString());
        // The grant targets this app's own package name, as returned by getPackageName.
        activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Data and MIME type are set in one call because Intent.setData and Intent.setType each
        // clear the other.
        installAppIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        return installAppIntent;
    }

    /**
     * Returns true once an install screen is started or the file is handed to PermissionHelper.
     * Returns false when the path is not a readable regular file, no intent can be built, nothing
     * resolves the intent, or starting it throws. A null apkPath makes the File constructor throw
     * NullPointerException before any check.
     */
    public static boolean installApk(Activity activity, String apkPath) {
        boolean b;
        File apkFile = new File(apkPath);
        if (!apkFile.exists() || !apkFile.isFile() || !apkFile.canRead()) {
            Log.e(TAG, "InstallApk Fail, file is not accessible => " + apkPath);
            return false;
        }
        File pf = apkFile;
        try {
            // Walks from the APK up to the filesystem root, marking the APK world-readable and
            // each level world-executable; setReadable and setExecutable return false when
            // refused, which is only logged.
            while (pf != null && pf.exists()) {
                // The short-circuit means only the APK itself gets setReadable, so b1 is true for
                // every parent directory. Every level, up to the root, gets setExecutable for all
                // users so the path can be traversed.
                boolean b1 = pf != apkFile || pf.setReadable(true, false);
                boolean b2 = pf.setExecutable(true, false);
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Set File to readable and executable => " + pf.getPath() + " : " + b1 + " & " + b2);
                }
                pf = pf.getParentFile();
            }
        } catch (Throwable e) {
            Log.e(TAG, "Set File to readable and executable exception => " + e, e);
            e.printStackTrace();
        }
        // When permission is needed the file goes to PermissionHelper and true is returned right
        // after that call, whatever it does.
        if (PermissionHelper.needRequestPermission(activity)) {
            Log.d(TAG, "Start install apk with permission => " + apkPath);
            PermissionHelper.installApk(activity, apkFile);
            return true;
        }
        try {
            Log.d(TAG, "Start install apk => " + apkPath);
            Intent intent = getInstallAppIntent(activity, apkFile);
            if (intent == null) {
                Log.e(TAG, "getInstallAppIntent Fail.");
                return false;
            }
            // An empty result means no activity can handle the intent; checking first avoids the
            // ActivityNotFoundException that startActivity would throw.
            List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos.size() > 0) {
                activity.startActivity(intent);
                b = true;
            } else {
                b = false;
                Log.e(TAG, "getUninstallAppIntent Intent Query Fail.");
            }
        } catch (Exception e) {
            b = false;
            Log.e(TAG, "Install App Fail => " + e.getMessage());
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Example: com.example.game becomes the data URI package:com.example.game. The name is not
     * checked, so a null name gives package:null.
     */
    private static Intent getUninstallAppIntent(String packageName) {
        Intent uninstallAppIntent = new Intent(Intent.ACTION_DELETE);
        uninstallAppIntent.setData(Uri.parse("package:" + packageName));
        uninstallAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return uninstallAppIntent;
    }

    /**
     * Uses the same resolve-then-start pattern as installApk. A null activity throws inside the
     * try block and the method returns false.
     */
    public static boolean unInstallApp(Activity activity, String packageName) {
        boolean b;
        try {
            Intent intent = getUninstallAppIntent(packageName);
            List<ResolveInfo> resolveInfos = activity.getPackageManager().queryIntentActivities(intent, 0);
            if (resolveInfos.size() > 0) {
                activity.startActivity(intent);
                b = true;
            } else {
                b = false;
                Log.e(TAG, "getUninstallAppIntent Intent Query Fail.");
            }
        } catch (Exception e) {
            b = false;
            Log.e(TAG, "UnInstall App Fail => " + e.getMessage());
            e.printStackTrace();
        }
        return b;
    }

    /**
     * getApplicationInfo throws for a package that is not installed, so reaching the next line
     * means it exists. installed is set before the label is loaded, so an exception from logging
     * still returns true.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean installed = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            installed = true;
            Log.i(TAG, "APP Info : " + packageName + " => " + appInfo.loadLabel(packageManager));
        } catch (Exception ex) {
            // 未安装或查询失败
        }
        return installed;
    }

    /**
     * Example: "com.a, com.b" splits into "com.a" and " com.b", which are then trimmed. If com.a
     * is absent and com.b is installed, com.b's history counter is incremented and the loop stops.
     * Empty pieces such as those from "a,,b" fail isAppInstalled's empty check and are skipped.
     */
    public static boolean isAppInListInstalled(Context context, String packageName) {
        boolean b = false;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        String[] packageNameList = packageName.split(",");
        int len = packageNameList.length;
        for (int i = 0; i < len; i++) {
            String pkgName = packageNameList[i].trim();
            boolean installed = isAppInstalled(context, pkgName);
            if (installed) {
                updateAppInstallHistory(context, pkgName);
                b = true;
                break;
            }
        }
        if (App.IS_DEBUG_MODE) {
            Log.i(TAG, "Is AppInList Installed  => " + b + " : " + packageName);
        }
        return b;
    }

    /**
     * Only reads the stored counters, so a package counts once updateAppInstallHistory has
     * recorded it, even if it has since been removed. A missing key reads as 0, which is not above
     * zero.
     */
    public static boolean isAppInstalledInHistory(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Must stay equal to the preferences name in updateAppInstallHistory, or the two
            // methods would use separate stores.
            final String APP_INSTALL_HISTORY = "apk_install_history";
            SharedPreferences sharedPreferences = context.getSharedPreferences(APP_INSTALL_HISTORY, Context.MODE_PRIVATE);
            String[] packageNameList = packageName.split(",");
            int len = packageNameList.length;
            for (int i = 0; i < len; i++) {
                String pkgName = packageNameList[i].trim();
                if (!TextUtils.isEmpty(pkgName)) {
                    long c = sharedPreferences.getLong(pkgName, 0);
                    if (c > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing key reads as 0, so the first call stores 1 and each later call adds one. apply
     * updates memory at once and writes to disk in the background.
     */
    public static void updateAppInstallHistory(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        try {
            final String APP_INSTALL_HISTORY = "apk_install_history";
            SharedPreferences sharedPreferences = context.getSharedPreferences(APP_INSTALL_HISTORY, Context.MODE_PRIVATE);
            long c = sharedPreferences.getLong(packageName, 0);
            c++;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(packageName, c);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
