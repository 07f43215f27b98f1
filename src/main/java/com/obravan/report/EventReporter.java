/*
 * Sends analytics events either at once over HTTP or by appending them to a local log file, and
 * periodically uploads the stored files as one gzip body. reportSync posts on App's queue and,
 * unless the trimmed reply is "ok", passes the event to reportAsync, which stamps it and appends
 * it to the active file under a shared lock. startReport reads the "report" config once and
 * schedules reportPendingLogs. That method archives the active file, picks archived files within
 * the size and age limits and compresses them under the same lock, then uploads outside the lock
 * and deletes the files only on HTTP 200. No event is sent or written until startReport has turned
 * reporting on.
 */
package com.obravan.report;

import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameApplication;
import com.obravan.config.ExConfigUpdater;
import com.obravan.net.Hosts;
import com.obravan.sdk.common.net.HttpUtils_2;
import com.obravan.sdk.common.utils.FileUtils;
import com.obravan.sdk.common.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class EventReporter {
    private final static String TAG = "ENJOY_REPORT";
    private final static String LOG_SEPARATOR = "===\n";
    private final static String LOG_FILE_NAME = "enjoy_game_events";
    /**
     * Guards every read, rename, delete and append in the log directory so the scheduled upload
     * and reportAsync never touch the files at the same time; the network upload itself runs
     * without it.
     */
    private final static Lock _fileOpLock = new ReentrantLock();
    /**
     * Size above which reportAsync archives the active file before appending: 64 * 1024 = 65536
     * bytes.
     */
    private final static long LOG_FILE_VOLUME_SIZE = 64 * 1024;
    /**
     * Upper bound for a single archived file and for the running total of one upload batch (131072
     * bytes).
     */
    private final static long MAX_FILE_SIZE = 128 * 1024;
    /**
     * Archived files of this many bytes or fewer are deleted instead of uploaded.
     */
    private final static long MIN_FILE_SIZE = 8;

    /**
     * Only startReport sets this, from config, so reportSync and reportAsync drop events until
     * startReport has run with "enabled" equal to 1.
     */
    private static boolean _enabled = false;
    private static boolean _isStarted = false;
    /**
     * Stops a scheduled run from starting while the previous one is still uploading.
     */
    private static boolean _isWorking = false;
    /**
     * Age limit used by isFileExpired; config key "expired" can override it.
     */
    private static long _fileExpireTimeInDays = 7;
    /**
     * Filled lazily by getLogPath and reused afterwards.
     */
    private static String _logPath = null;

    /**
     * Posts one event right away on App's execution queue with 3-second connect and read timeouts.
     * Any reply other than "ok" after trimming, including null, stores the event through
     * reportAsync so a later scheduled upload retries it.
     */
    static void reportSync(final JSONObject json) {
        if (!_enabled) {
            Log.w(TAG, "reportSync disabled.");
            return;
        }

        if (json == null) {
            return;
        }

        App.executeInQueue(new Runnable() {
            @Override
            public void run() {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Report Event => " + json.toString());
                }

                String ret = HttpUtils_2.doPost(Hosts.getEventReportUrl(), 3000, 3000, json);

                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Report Event Response => " + ret);
                }

                // Trims surrounding whitespace so a reply such as "ok\n" still counts as success;
                // null stays null and leads to the file fallback.
                ret = (ret == null ? null : ret.trim());

                if (!"ok".equals(ret)) {
                    reportAsync(json);
                }
            }
        });
    }

    /**
     * Runs at most once per process. _isStarted is set before the config is read, so a later call
     * does nothing even when this call found reporting disabled.
     */
    public static synchronized void startReport() {
        if (_isStarted) {
            return;
        }

        _isStarted = true;

        // Defaults when no config is present: first run after 15 s, then every 60 s, with a 15 s
        // read timeout for the upload.
        long delay = 15 * 1000L;
        long period = 60 * 1000L;
        int timeout = 15 * 1000;

        JSONObject exConfig = ExConfigUpdater.getLocalConfig();
        if (exConfig != null) {
            JSONObject config = exConfig.optJSONObject("report");
            if (config != null) {
                // "enabled" must be exactly 1; a missing config or missing "report" block leaves
                // reporting off.
                _enabled = (1 == config.optInt("enabled", 0));
                delay = config.optLong("delay", 15 * 1000L);
                period = config.optLong("period", 60 * 1000L);
                timeout = config.optInt("timeout", 15 * 1000);
                _fileExpireTimeInDays = config.optLong("expired", _fileExpireTimeInDays);
            }
        }

        if (!_enabled) {
            Log.w(TAG, "Report disabled.");
            return;
        }

        if (App.IS_DEBUG_MODE) {
            Log.d(TAG, "startReport => " + delay + " : " + period + " : " + timeout + " : " + _fileExpireTimeInDays);
        }

        // Captured in a final local because the anonymous Runnable below reads it.
        final int finalTimeout = timeout;
        App.schedule(new Runnable() {
            @Override
            public void run() {
                if (_isWorking) {
                    return;
                }

                _isWorking = true;

                try {
                    reportPendingLogs(finalTimeout);
                } catch (Exception e) {
                    Log.e(TAG, "reportPendingLogs Error => " + e, e);
                    e.printStackTrace();
                } finally {
                    // Cleared in finally so that an exception in one run does not block every
                    // later run.
                    _isWorking = false;
                }
            }
        }, delay, period);
    }

    /**
     * Collects and compresses under the lock, then releases it before any network work so
     * reportAsync can keep appending during a slow upload. Files are deleted only on HTTP 200; on
     * any other code or an exception they stay archived and are picked up again next run unless
     * they have expired by then.
     */
    private static void reportPendingLogs(int timeout) {
        List<File> files = null;
        byte[] logData = null;

        _fileOpLock.lock();

        try {
            files = getPendingFiles();
            if (files == null || files.isEmpty()) {
                Log.d(TAG, "reportPendingLogs => nothing to report.");
                return;
            }

            logData = getGzipData(files);
            if (logData == null || logData.length <= 0) {
                Log.e(TAG, "reportPendingLogs gzip data is empty.");
                return;
            }
        } finally {
            _fileOpLock.unlock();
        }

        HttpURLConnection conn = null;
        OutputStream outputStream = null;

        try {
            URL url = new URL(Hosts.getEventLogUploadUrl());

            conn = (HttpURLConnection) url.openConnection();

            // The connect timeout is fixed at 3 s; only the read timeout comes from config.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(timeout);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            outputStream = conn.getOutputStream();

            outputStream.write(logData);
            outputStream.flush();

            int ret = conn.getResponseCode();

            Log.d(TAG, "reportPendingLog response" + " : " + ret + " => " + Hosts.getEventLogUploadUrl());

            if (HttpURLConnection.HTTP_OK == ret) {
                for (File file : files) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "reportPendingLog Error => " + e, e);
            e.printStackTrace();
        } finally {
            IOUtils.close(outputStream);
            IOUtils.disconnect(conn);
        }
    }

    /**
     * Joins the raw bytes of the files, in list order, into one gzip stream in memory. Each record
     * keeps its "===\n" separator, so the records stay separable after decompression. Returns null
     * if any read fails, and reportPendingLogs treats that as nothing to send.
     */
    private static byte[] getGzipData(List<File> files) {
        FileInputStream fileInputStream;
        ByteArrayOutputStream byteStream;
        GZIPOutputStream gzipOutputStream = null;
        byte[] ret = null;

        try {
            byteStream = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(byteStream);

            byte[] buf = new byte[4096];
            int len;
            // Counts uncompressed bytes, used only in the debug log to compare with the compressed
            // length.
            long size = 0;

            for (File file : files) {
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "Gzip report file => " + file.getAbsolutePath());
                }

                fileInputStream = null;

                try {
                    fileInputStream = new FileInputStream(file);
                    while ((len = fileInputStream.read(buf)) != -1) {
                        size += len;
                        gzipOutputStream.write(buf, 0, len);
                    }
                } finally {
                    IOUtils.close(fileInputStream);
                }
            }

            // finish writes the gzip trailer; without it toByteArray would return an incomplete
            // stream.
            gzipOutputStream.finish();
            gzipOutputStream.flush();

            ret = byteStream.toByteArray();

            if (App.IS_DEBUG_MODE) {
                Log.d(TAG, "reportPendingLog request data length: " + ret.length + " / " + size);
            }
        } catch (Exception e) {
            Log.e(TAG, "getGzipData Error => " + e, e);
            e.printStackTrace();
        } finally {
            IOUtils.close(gzipOutputStream);
        }

        return ret;
    }

    /**
     * Adds the current time in milliseconds as "ets" to the caller's object, then appends its text
     * and the separator to the active file. An expired active file is deleted first so the event
     * starts a fresh file. A file over 64 KiB is renamed to an archive first, and if that rename
     * fails the event is dropped.
     */
    static void reportAsync(JSONObject json) {
        if (!_enabled) {
            Log.w(TAG, "reportAsync disabled.");
            return;
        }

        if (json == null) {
            return;
        }

        _fileOpLock.lock();

        try {
            json.put("ets", System.currentTimeMillis());

            if (App.IS_DEBUG_MODE) {
                Log.d(TAG, "reportAsync => " + json.toString());
            }

            String logPath = getLogPath();

            File logPathFile = new File(logPath);
            if (!logPathFile.exists()) {
                // If the directory cannot be created, the event is dropped.
                if (!logPathFile.mkdirs()) {
                    Log.e(TAG, "Log Path Unavailable => " + logPath);
                    return;
                }
            }

            File logFile = new File(logPath + File.separatorChar + LOG_FILE_NAME);

            if (logFile.exists()) {
                if (isFileExpired(logFile)) {
                    boolean ret = logFile.delete();
                    Log.w(TAG, "Log File Expired => " + logFile.getAbsolutePath() + " : " + new Date(logFile.lastModified()) + logFile.length() + " removed : " + ret);
                } else if (logFile.length() > LOG_FILE_VOLUME_SIZE) {
                    if (!archiveActiveLogFile(logPath)) {
                        return;
                    }
                }
            }

            // Runs when the file is missing because it expired, was archived, or never existed.
            if (logFile.exists() || logFile.createNewFile()) {
                String logStr = json.toString() + LOG_SEPARATOR;
                FileUtils.appendToFile(logFile, logStr);
            } else {
                Log.e(TAG, "Log File Access Error => " + logFile.getAbsolutePath());
            }
        } catch (Exception e) {
            Log.e(TAG, "addToPendingFile Fail => " + e, e);
            e.printStackTrace();
        } finally {
            _fileOpLock.unlock();
        }
    }

    /**
     * Uses the external game data directory, or the app's internal files directory when that path
     * is empty, plus the "game_report" subfolder. Both callers hold _fileOpLock when they call it.
     */
    private static String getLogPath() {
        if (_logPath == null) {
            String extPath = FileUtils.getSDCardGameDataPath();

            _logPath = (TextUtils.isEmpty(extPath) ?
                    GameApplication.getInstance().getFilesDir().getAbsolutePath() :
                    extPath) + File.separator + "game_report";
        }

        return _logPath;
    }

    /**
     * Archives the active file first so every event written so far becomes uploadable, then picks
     * archived files named like "enjoy_game_events.<millis>". Expired files and files of 8 bytes
     * or less or 128 KiB or more are deleted. Example: valid files of 60, 50 and 30 KiB give
     * running totals of 60, 110 and 140 KiB, so the first two are sent and the third waits for a
     * later run. File.listFiles gives no guaranteed order, so which files fit is not fixed.
     */
    private static List<File> getPendingFiles() {
        String logPath = getLogPath();
        File logDir = new File(logPath);
        if (!logDir.exists() || !logDir.isDirectory()) {
            Log.d(TAG, "No Pending Data File => " + logPath);
            return null;
        }

        if (!archiveActiveLogFile(logPath)) {
            return null;
        }

        File[] files = logDir.listFiles();
        // Returns null, not an empty list, when the directory is empty; the caller checks for
        // both.
        if (files == null || files.length < 1) {
            return null;
        }

        List<File> pendingFiles = new ArrayList<>();
        long size = 0;

        for (File file : files) {
            // The exact name LOG_FILE_NAME is the active file, which is never uploaded directly.
            if (!file.isFile() || !file.getName().startsWith(LOG_FILE_NAME) || file.getName().equals(LOG_FILE_NAME)) {
                continue;
            }

            long fileSize = file.length();

            if (isFileExpired(file) || fileSize <= MIN_FILE_SIZE || fileSize >= MAX_FILE_SIZE) {
                boolean ret = file.delete();
                Log.w(TAG, "Pending File Expired or Size is invalid => " + file.getAbsolutePath() + " : " + new Date(file.lastModified()) + file.length() + " removed : " + ret);
                continue;
            }

            size += fileSize;

            // The file that pushes the total over the limit is not added, and files after it are
            // not checked in this run.
            if (size > MAX_FILE_SIZE) {
                break;
            }

            pendingFiles.add(file);
        }

        return pendingFiles;
    }

    /**
     * Renames the active file by adding "." and the current milliseconds, the form getPendingFiles
     * picks up. Returns true when there is no active file or the rename succeeds. On false,
     * reportAsync drops the event and getPendingFiles returns no files.
     */
    private static boolean archiveActiveLogFile(String logPath) {
        try {
            File logFile = new File(logPath + File.separatorChar + LOG_FILE_NAME);

            if (logFile.exists()) {
                if (!logFile.renameTo(new File(logFile.getAbsolutePath() + "." + System.currentTimeMillis()))) {
                    Log.e(TAG, "archiveActiveLogFile error => " + logFile.getAbsolutePath());
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "archiveActiveLogFile error => " + e, e);
            return false;
        }
    }

    /**
     * Age is measured from lastModified. With the default 7 days the limit is 7 * 86400000 =
     * 604800000 ms; the product is computed in long because _fileExpireTimeInDays is long.
     */
    private static boolean isFileExpired(File file) {
        return (System.currentTimeMillis() - file.lastModified() > _fileExpireTimeInDays * 24 * 60 * 60 * 1000);
    }

    public static boolean isEnabled() {
        return _enabled;
    }
}
