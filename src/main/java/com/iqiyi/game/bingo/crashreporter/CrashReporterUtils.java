/*
 * Helpers for crash reporting. Device values such as the serial number, build fingerprint and
 * Wi-Fi MAC address are read once and cached in static fields. Other helpers find the native
 * tombstone file belonging to a process, order files newest first by modification time, prune old
 * crash logs, build upload paths and filter crash file names. getNativeCrashFileName and
 * delCrashFilesIfOutOfLimit both rely on getAntiTimeSequenceSortedFiles for their newest-first
 * order. Most failures are printed or logged and turned into null or empty results rather than
 * thrown.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CrashReporterUtils {

    private static String mSerialNumber = null;
    private static String mOSVersion = null;
    private static String mWifiMacAddress = null;
    private static final String TAG = "CrashReporterUtils";

    /**
     * Reads a system property by calling android.os.SystemProperties.get(String) through
     * reflection; any reflection failure leaves the result as "".
     */
    public static String SystemGetPro(String property) {

        String pro = "";

        try {

            Class clazz = Class.forName("android.os.SystemProperties");

            Method method = clazz.getDeclaredMethod("get", String.class);

            // get is static, so the receiver passed to invoke is ignored.
            pro = (String) method.invoke(clazz, property);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return pro;

    }

    public static boolean isWifiOn(Context context) {
        return true;
    }

    public static String getSerialNumber() {
        // The property is read again only while the cached value is still null.
        if (null == mSerialNumber) {
            mSerialNumber = SystemGetPro("ro.serialno");
        }

        return mSerialNumber;
    }

    public static String getOsVersion() {
        if (null == mOSVersion) {
            mOSVersion = SystemGetPro("ro.build.fingerprint");
        }

        return mOSVersion;
    }


    //need ACCESS_WIFI_STATE permission
    public static String getWifiMacAddress(Context context) {
        // When the Wi-Fi service or connection info is missing, the cache stays null, so the next
        // call tries again.
        if (null == mWifiMacAddress) {
            try {
                WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifi == null) {
                    return mWifiMacAddress;
                }

                WifiInfo info = wifi.getConnectionInfo();
                if (null != info) {
                    mWifiMacAddress = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mWifiMacAddress;
    }

    public static String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the running process entries against this process's pid; null is returned when
        // none match.
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    static public String getPackageVersion(Context ctx) {
        // A null context yields "", as do lookup failures below.
        if (null == ctx) {
            return "";
        }
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 检索native crash文件
     *
     * @param processName:  进程名称
     * @param matchLineNum: 并不检索整个文件，只检索文件的前 matchLineNum 行
     */
    public static String getNativeCrashFileName(String processName, int matchLineNum) {
        if (TextUtils.isEmpty(processName)) {
            AppLog.e("getNativeCrashFileName: error: processName is empty");
            return null;
        }
        final String TOMBSTONE_DIR = "/data/tombstones";

        File crashDir = new File(TOMBSTONE_DIR);
        if (!(crashDir.exists() && crashDir.isDirectory())) {
            AppLog.e("getNativeCrashFileName: error: " + TOMBSTONE_DIR + " dir is not exists");
            return null;
        }
        File[] files = crashDir.listFiles();
        if (null == files || files.length <= 0) {
            AppLog.e("getNativeCrashFileName: error: " + TOMBSTONE_DIR + " dir is empty");
            return null;
        }
        //换成按生成时间，最新的优先，最旧的靠后
        List<File> sortedFileList = getAntiTimeSequenceSortedFiles(files);

        if (null == sortedFileList || sortedFileList.size() <= 0) {
            AppLog.e("getNativeCrashFileName: error: sortedFileList is empty");
            return null;
        }

        //最新的native Crash文件路径
        String latestCrashFilePath = sortedFileList.get(0).getAbsolutePath();
        //不需要检索具体的进程
        if (matchLineNum <= 0) {
            return sortedFileList.get(0).getAbsolutePath();
        }

        final String CRASH_HEAD_PREFIX = ">>> ";
        final String CRASH_HEAD_POSTFIX = " <<<";

        //Crash头的标志性字符串
        String crashHeadSign = CRASH_HEAD_PREFIX + processName + CRASH_HEAD_POSTFIX;

        // Files are scanned newest first, and the first one whose opening matchLineNum lines
        // contain the marker wins.
        for (int i = 0; i < sortedFileList.size(); i++) {
            if (null == sortedFileList.get(i)
                    || TextUtils.isEmpty(sortedFileList.get(i).getAbsolutePath())) {
                continue;
            }
            AppLog.d("getNativeCrashFileName: parse tombstone file(" + (i + 1) + "):"
                    + sortedFileList.get(i).getAbsolutePath());
            BufferedReader br = null;
            FileReader fr = null;
            try {
                fr = new FileReader(sortedFileList.get(i));
                br = new BufferedReader(fr);

                String buff;
                int lineCount = 0;
                while ((buff = br.readLine()) != null) {
                    lineCount++;
                    if (!TextUtils.isEmpty(buff) && buff.contains(crashHeadSign)) {
                        return sortedFileList.get(i).getAbsolutePath();
                    }
                    // The limit is checked after the marker test, so line number matchLineNum
                    // itself is still searched; with matchLineNum 5, reading stops after the fifth
                    // line.
                    if (lineCount >= matchLineNum) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != br) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != fr) {
                    try {
                        fr.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // When no file contains the marker, this falls back to the newest tombstone.
        return latestCrashFilePath;
    }

    /**
     * 将文件列表按照时间顺序逆序 -- 即最新的在最前面
     *
     * @return 排序后的列表
     */
    public static List<File> getAntiTimeSequenceSortedFiles(File[] origList) {
        // Null or empty input gives null rather than an empty list, and callers check for it.
        if (origList == null || origList.length <= 0) {
            return null;
        }

        List<File> sortedList = new ArrayList<File>();
        for (int i = 0; i < origList.length; i++) {
            sortedList.add(origList[i]);
        }
        //按照文件修改时间，重新排序列表
        if (null != sortedList && sortedList.size() > 0) {
            try {
                // Returns -1 when file1 is newer, which puts later modification times first. Files
                // with equal times keep their listing order because Collections.sort is stable.
                Collections.sort(sortedList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        if (file1.lastModified() > file2.lastModified()) {
                            return -1;
                        } else if (file1.lastModified() == file2.lastModified()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            } catch (Exception e) {
                // If sorting fails, the list is returned in its original listing order.
                e.printStackTrace();
            }
        }
        return sortedList;
    }

    /**
     * 若目录下的crash log超过最多数量，删除掉早期的多余crash log
     *
     * @param allDel  true:删除目录下的所有文件； false:删除早期的文件，保留最新的maxNum个
     */
    public static void delCrashFilesIfOutOfLimit(String dirPath, int maxNum, boolean allDel, FilenameFilter filter) {

        if (TextUtils.isEmpty(dirPath)) {
            AppLog.e("delCrashFilesIfOutOfLimit: dirPath null");
            return;
        }
        // maxNum 0 is allowed; with allDel false it deletes every matching file.
        if (maxNum < 0) {
            AppLog.e("delCrashFilesIfOutOfLimit: maxNum illegal:" + maxNum);
            return;
        }

        AppLog.d("delCrashFilesIfOutOfLimit: dirPath:" + dirPath);

        try {

            File crashDir = new File(dirPath);
            if (!crashDir.exists()) {
                AppLog.d("crash dir does not exist!");
                return;
            }

            File[] files = null;
            if (null == filter) {
                files = crashDir.listFiles();
            } else {
                files = crashDir.listFiles(filter);
            }

            if (null == files) {
                return;
            }

            AppLog.d("delCrashFilesIfOutOfLimit: crash files num:" + files.length);

            // crash文件未超过数量限制，忽略之
            if (files.length <= maxNum) {
                return;
            }

            if (allDel) {
                //全部删除
                for (File file : files) {
                    file.delete();
                    AppLog.d("delete file = " + file.getAbsolutePath());
                }
            } else {
                //按照新旧,保留最新的maxNum个文件，清除之前的
                List<File> sortedFileList = getAntiTimeSequenceSortedFiles(files);
                if (sortedFileList != null && sortedFileList.size() > maxNum) {
                    // Indices below maxNum are the newest files and are kept.
                    for (int i = maxNum; i < sortedFileList.size(); i++) {
                        sortedFileList.get(i).delete();
                        AppLog.d("delete file = " + sortedFileList.get(i).getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the file name after the last '/' and places it under the upload directory, e.g.
     * "/a/b/err.log" becomes the upload dir plus separator plus "err.log". A path without '/' or
     * ending in '/' gives an empty name and a null result.
     */
    public static String getCrashUpLoadPath(String errorCachePath) {
        String targetCrashPath = null;
        //重新生成上传文件存储路径
        if (!TextUtils.isEmpty(errorCachePath)) {
            String errorFileName = null;
            try {
                int index = errorCachePath.lastIndexOf('/');
                if (index >= 0) {
                    errorFileName = errorCachePath.substring(index + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorFileName = null;
            }

            if (!TextUtils.isEmpty(errorFileName)) {
                targetCrashPath = StorageConfigMgr.getInstance().getBingoUploadDir()
                        + File.separator + errorFileName;
            }
        }

        return targetCrashPath;
    }

    /**
     * Accepts names ending in the given suffix and, when containsStr is non-empty, also containing
     * it; postFix must be non-null, since endsWith(null) throws.
     */
    public static class CrashFileFilter implements FilenameFilter {
        private String mContainsStr, mPostfix;

        public CrashFileFilter(String postFix, String containsStr) {
            mPostfix = postFix;
            mContainsStr = containsStr;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Example with suffix ".log" and contains string "crash": "java_crash_1.log" is
            // accepted and "anr.log" is rejected. With an empty contains string, both are
            // accepted.
            if (TextUtils.isEmpty(mContainsStr)) {
                if (name.endsWith(mPostfix)) {
                    return true;
                } else {
                    return false;
                }
            }

            if (name.endsWith(mPostfix) && name.contains(mContainsStr)) {
                return true;
            }

            return false;
        }

    }

}
