package com.iqiyi.game.bingo;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.crashreporter.CrashReporterUtils;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Native crashes, reported from the system's tombstones (there is no native handler): at start,
 * a tombstone of this process newer than the last one reported is copied to the upload folder as
 * a .nca file and reported, at most maxCount a day.
 */
public class NativeCrashHandler {

    /** How many lines of a tombstone are searched for the process's header. */
    private static final int TOMBSTONE_MATCH_LINES = 10;

    private static final NativeCrashHandler sInstance = new NativeCrashHandler();

    public static NativeCrashHandler getInstance() {
        return sInstance;
    }

    public void init(Context context, String processName, int policy, int maxCount, int logSize) {
        // NO_REPORT turns native reporting off. Every other policy goes on.
        if (policy == Bingo.NO_REPORT) {
            return;
        }
        String tombstone = CrashReporterUtils.getNativeCrashFileName(processName, TOMBSTONE_MATCH_LINES);
        if (tombstone == null) {
            return;
        }
        File file = new File(tombstone);
        SharedPreferences sp = context.getSharedPreferences("bingo_native_crash", Context.MODE_PRIVATE);
        // The key changes each day (yyyyMMdd, local time), so the daily count restarts at 0.
        // Earlier days' keys stay in the file.
        String countKey = StorageConfigMgr.REPORT_INFO_BASETAG + new SimpleDateFormat("yyyyMMdd").format(new Date());
        int count = sp.getInt(countKey, 0);
        // The tombstone's lastModified is the only record of what was sent, so one no newer than
        // the last reported is skipped. A maxCount of 0 or less reports nothing.
        if (file.lastModified() <= sp.getLong("last_tombstone", 0) || count >= maxCount) {
            AppLog.d("NativeCrashHandler: nothing new to report => " + tombstone + " (" + count + "/" + maxCount + ")");
            return;
        }
        // e.g. version "1.2" and process "app" give "1.2-app-" plus the tombstone's
        // yyyyMMdd-HHmmss, then the native-crash postfix.
        String name = CrashReporterUtils.getPackageVersion(context) + "-" + processName + "-"
                + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date(file.lastModified())) + StorageConfigMgr.FILE_POSTFIX_NATIVE_CRASH;
        File report = new File(StorageConfigMgr.getInstance().getBingoUploadDir(), name);
        // A failed copy returns before the preferences change, so the same tombstone is tried
        // again at the next start.
        try (FileInputStream in = new FileInputStream(file); FileOutputStream out = new FileOutputStream(report)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            AppLog.e("NativeCrashHandler: copy failed => " + e);
            return;
        }
        // Saved before posting, so the report counts toward maxCount whatever the post does.
        sp.edit().putLong("last_tombstone", file.lastModified()).putInt(countKey, count + 1).apply();
        Bingo.getInstance().postNativeCrashReport(processName, report.getAbsolutePath());
    }
}
