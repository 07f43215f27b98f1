/*
 * Installs itself as the process-wide default uncaught-exception handler. For each Java crash it
 * writes a ".jca" report and hands the report's path to Bingo for posting, then passes the crash
 * to the previously installed handler or kills the process. A daily counter file, named crashTag
 * plus today's date, caps how many reports are posted. handleException reads that count,
 * increments it and rewrites it before building a report, and posts only if the write succeeded.
 * It can also write a plain stack-trace backup to a separate directory, and it then prunes old
 * counter files and extra .jca files. init must run before any crash, because constructCrashLog
 * dereferences mContext and startTime.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Process;
import android.text.TextUtils;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class JavaThreadCrashHandler implements UncaughtExceptionHandler {
    public static final String TAG = "JavaThreadCrashHandler";
    private static JavaThreadCrashHandler instance;
    /**
     * Limit handed to CrashReporterUtils when pruning .jca files in the upload directory at the
     * end of handleException.
     */
    private static final int MAX_CRASH_FILE_NUM = 50;

    /**
     * Stack text longer than this is cut with substring(0, CRASH_LENGTH - 1), so at most 4095
     * characters are kept.
     */
    private static final int CRASH_LENGTH = 4096;

    private UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    public String mCrashFileDir;
    private Date startTime;
    /**
     * Stays -1 until tryGetErrorTimesToday runs; after that it holds the count read from today's
     * counter file, or 0 on any parse failure.
     */
    private int crashCount = -1;
    /**
     * The check is count <= crashLimit before the increment. With 50, counts 0 through 50 pass and
     * are written as 1 through 51, so up to 51 reports are posted per day.
     */
    private int crashLimit = 50;
    /**
     * Today's date as yyyy-MM-dd, recomputed right before each use so a crash just after midnight
     * opens a new counter file.
     */
    private String suffix;
    /**
     * Line count passed to logcat's -t option for both the main and events buffers.
     */
    private int logSize = 200;
    private int host = 1;
    public String processName;
    /**
     * Prefix of the daily counter file name; delOldCrashNumFile finds stale counters by this
     * substring.
     */
    private String crashTag = "java_report_info_";

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormatter = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");

    private JavaThreadCrashHandler() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public synchronized static JavaThreadCrashHandler getInstance() {
        if (instance == null) {
            instance = new JavaThreadCrashHandler();
        }
        return instance;
    }

    /**
     * The old default handler is captured before this one is set, so uncaughtException can forward
     * the crash to it. startTime is reported later as "Start time".
     */
    public void init(Context context, String processName) {
        AppLog.d("bingo init JT start");
        this.mContext = context;
        this.processName = processName;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        startTime = new Date();
        AppLog.d("bingo init JT end");
    }

    /**
     * Stores the limits before delegating, so they are already set when the handler is installed.
     */
    public void init(Context context, String processName, int crashLimit, int logSize, int host) {
        this.crashLimit = crashLimit;
        this.logSize = logSize;
        this.host = host;
        init(context, processName);
    }

    /**
     * Starts with a null processName; uncaughtException re-reads the real name at crash time when
     * a context is present.
     */
    public void init(Context context) {
        init(context, null);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        AppLog.d("uncaughtException");
        if (mContext != null) {
            // Refreshed at crash time because the report file name and the prune filter both embed
            // processName.
            processName = CrashReporterUtils.getCurrentProcessName(mContext);
            AppLog.e(Process.myPid() + "******crash process name = " + processName);
            if (e != null) {
                e.printStackTrace();
            }
        }
        handleException(e);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Collects the .jca files of mCrashFileDir and sorts them oldest first by lastModified. The
     * comparator returns -1, 0 or 1 rather than subtracting the longs, so overflow cannot flip the
     * order.
     */
    private List<File> getSortedCrashFiles() {
        List<File> crashFiles = getCrashFiles(mCrashFileDir, new ArrayList<File>());
        if (crashFiles != null && crashFiles.size() > 0) {
            Collections.sort(crashFiles, new Comparator<File>() {
                @Override
                public int compare(File object1, File object2) {
                    if (object1.lastModified() < object2.lastModified()) {
                        return -1;
                    } else if (object1.lastModified() == object2.lastModified()) {
                        return 0;
                    } else {
                        return 1;
                    }

                }
            });
        }
        return crashFiles;
    }

    /**
     * Scans only direct children, not subdirectories. It appends regular files whose name contains
     * ".jca" anywhere to the given list and returns that same list; a root that is not a directory
     * leaves the list unchanged.
     */
    private List<File> getCrashFiles(String root, List<File> files) {
        AppLog.i("getCrashFiles " + root);
        File rootDir = new File(root);
        if (rootDir.isDirectory()) {
            File[] childFiles = rootDir.listFiles();
            if (childFiles != null) {
                for (int i = 0; i < childFiles.length; i++) {
                    File childFile = childFiles[i];
                    if (childFile != null) {
                        if (childFile.isFile() && childFile.getName().indexOf(".jca") > -1) {
                            files.add(childFile);
                        }
                    }
                }
            }
        }
        return files;
    }

    /**
     * Returns false only for a null throwable; otherwise it always returns true, whether or not a
     * report was posted.
     */
    public boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // Read again on every crash; the counter, the report file and the cleanup all use this
        // directory.
        mCrashFileDir = StorageConfigMgr.getInstance().getBingoUploadDir();
        //1. 统计up log
        tryGetErrorTimesToday();
        AppLog.d("Current crash times: " + crashCount);
        // Example with crashLimit 50: a stored count of 50 passes, becomes 51 and is posted; the
        // next crash reads 51 and is skipped.
        if (crashCount > -1 && crashCount <= crashLimit) {
            crashCount++;
            // The counter is written before the report is built. If the directory cannot be
            // created or written, no report is built or posted.
            if (saveErrorTimes(String.valueOf(crashCount))) {
                String crashLog = constructCrashLog(ex);
                postCrashReport(crashLog);
            } else {
                AppLog.e("can not write file, do not deliver crash log");
            }
            AppLog.d("Save error times finish!");
        } else {
            AppLog.d("exceed current max post times > " + crashLimit);
        }
        // The backup does not depend on the daily limit; it runs whenever the storage config asks
        // for it.
        boolean shouldRealSave = StorageConfigMgr.getInstance().needBackupToExternal();
        if (shouldRealSave) {
            //2.备份原始log
            saveCrashLog2File(ex);
        }
        //3.清理crash log文件夹
        delOldCrashNumFile(mCrashFileDir);
        // Passes the directory, MAX_CRASH_FILE_NUM and a filter made from the ".jca" extension and
        // processName.
        CrashReporterUtils.delCrashFilesIfOutOfLimit(mCrashFileDir, MAX_CRASH_FILE_NUM, true,
                new CrashReporterUtils.CrashFileFilter(".jca", processName));
        return true;
    }

    /**
     * Deletes any entry whose absolute path contains crashTag but does not end with today's
     * yyyy-MM-dd suffix. Every exception is caught, so cleanup cannot abort crash handling.
     */
    private void delOldCrashNumFile(String packGoodsDir) {
        suffix = formatter.format(new Date());
        try {
            File file = new File(packGoodsDir);
            File[] filesList = file.listFiles();
            if (filesList != null) {
                for (File crashFile : filesList) {
                    if (crashFile.getAbsolutePath().contains(crashTag) && !crashFile.getAbsolutePath().endsWith(suffix)) {
                        crashFile.delete();
                        AppLog.d("delete file = " + crashFile.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the report and returns its path even when writing failed part-way. The name is
     * version-process-yyyyMMdd-HHmmss.jca, so two crashes in the same second share one file and
     * the later one overwrites it.
     */
    private String constructCrashLog(Throwable ex) {
        AppLog.d("constructCrashLog: in");
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        ex.printStackTrace(printer);
        printer.close();

        String crashMsg = writer.toString();

        // filter crash msg
        if (!TextUtils.isEmpty(crashMsg)) {
            if (crashMsg.length() > CRASH_LENGTH)
                crashMsg = crashMsg.substring(0, CRASH_LENGTH - 1);
        }
        String appVersion = CrashReporterUtils.getPackageVersion(mContext);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String crashTime = sdf.format(new Date());
        String crashLogName = appVersion + "-"
                + processName + "-" + crashTime + ".jca";
        String path = mCrashFileDir + File.separator + crashLogName;
        FileOutputStream crashFos = null;
        try {
            crashFos = new FileOutputStream(path);
            // Sections are written in a fixed order: CrashMsg, OtherInfo, then Threads, Logcat and
            // Events only when needAdditionalLog allows.
            crashFos.write(("\n>>> CrashMsg <<<\n").getBytes());
            crashFos.write(crashMsg.getBytes());

            crashFos.write(("\n>>> CrashMsg End <<<\n").getBytes());

            crashFos.write(("\n>>> OtherInfo <<<\n").getBytes());
            String startTimeInfo = "Start time: " + timeFormatter.format(startTime);
            String crashTimeInfo = "Crash time: " + timeFormatter.format(new Date());
            // Takes the hash of the first signing signature. An exception here skips the remaining
            // sections, but the finally block still closes what was written.
            Signature signature = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            crashFos.write((startTimeInfo + "\n").getBytes());
            crashFos.write((crashTimeInfo + "\n").getBytes());
            crashFos.write(("Signature: " + signature.hashCode() + "\n").getBytes());


            // Receives the whole trace text, not just the exception class, so a match anywhere in
            // the trace, including "Caused by" lines, turns on the extra sections.
            if (needAdditionalLog(crashMsg)) {
                String pid = String.valueOf(Process.myPid());

                // Lists this process's threads; stderr is merged into the same stream so error
                // output also lands in the report.
                java.lang.Process process = new ProcessBuilder()
                        .command("ps", "-t", pid)
                        .redirectErrorStream(true).start();
                crashFos.write(("\n>>> Threads <<<\n").getBytes());
                writeLog(crashFos, process.getInputStream());


                // -d dumps the last logSize lines of the main buffer at Debug level and above,
                // then exits, so reading until end of stream terminates.
                java.lang.Process log = new ProcessBuilder()
                        .command("/system/bin/logcat",
                                "-v", "threadtime",
                                "-t", String.valueOf(logSize),
                                "-d", "*:D")
                        .redirectErrorStream(true).start();
                crashFos.write(("\n>>> Logcat <<<\n").getBytes());
                writeLog(crashFos, log.getInputStream());


                // Same dump for the events buffer; no priority filter is given here.
                java.lang.Process events = new ProcessBuilder()
                        .command("/system/bin/logcat", "-v", "threadtime", "-b", "events",
                                "-t", String.valueOf(logSize), "-d")
                        .redirectErrorStream(true).start();
                crashFos.write(("\n>>> Events <<<\n").getBytes());
                writeLog(crashFos, events.getInputStream());
            } else {
                AppLog.d("constructCrashLog: needAdditionalLog return false");
            }

            crashFos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (crashFos != null) {
                try {
                    crashFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Skips posting on an empty path; otherwise passes the absolute path along with the current
     * processName.
     */
    private void postCrashReport(String crashLog) {
        if (TextUtils.isEmpty(crashLog)) {
            AppLog.e("postCrashReport error: logPath null");
            return;
        }
        File crashLogFile = new File(crashLog);
        Bingo.getInstance().postCrashReport(processName, crashLogFile.getAbsolutePath());
    }

    /**
     * Copies the stream line by line, writing "\n" after each line, until end of stream. Both the
     * reader and the raw stream are closed afterwards.
     */
    static void writeLog(FileOutputStream fos, InputStream in) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));

            String line;
            while ((line = reader.readLine()) != null) {
                fos.write((line + "\n").getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false when Wi-Fi is off. Otherwise the check is plain substring matching, so
     * "RuntimeException" also matches any subclass name that contains it.
     */
    private boolean needAdditionalLog(String exceptionClass) {
        if (!CrashReporterUtils.isWifiOn(mContext)) {
            return false;
        }

        return exceptionClass.contains("IllegalStateException")
                || exceptionClass.contains("OutOfMemoryError")
                || exceptionClass.contains("TimeoutException")
                || exceptionClass.contains("RuntimeException")
                || exceptionClass.contains("BadTokenException")
                || exceptionClass.contains("StackOverflowError")
                || exceptionClass.contains("RemoteServiceException")
                || exceptionClass.contains("IndexOutOfBoundsException")
                || exceptionClass.contains("InflateException")
                || exceptionClass.contains("VerifyError")
                || exceptionClass.contains("UnsatisfiedLinkError")
                || exceptionClass.contains("java.lang.Exception");
    }

    /**
     * Overwrites today's counter file with the given value; FileOutputStream without append
     * truncates it first. Returns true only after the bytes are written and flushed.
     */
    private boolean saveErrorTimes(String errorTimes) {
        boolean isCreateDirSucces = createCrashDir(mCrashFileDir);
        AppLog.i("isCreateDirSucces = " + isCreateDirSucces);

        if (!isCreateDirSucces) {
            AppLog.e("saveErrorTimes: " + mCrashFileDir + "create failed, return");
            return false;
        }

        boolean isSaveSuccess = false;
        FileOutputStream fos = null;
        suffix = formatter.format(new Date());
        File file = new File(mCrashFileDir + File.separator + crashTag + suffix);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    AppLog.i("文件>>>" + file.getAbsolutePath() + "创建成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            fos = new FileOutputStream(file);
            fos.write(errorTimes.getBytes());
            fos.flush();
            isSaveSuccess = true;
            AppLog.i("save>>>errorTimes = " + errorTimes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppLog.d("isSaveSuccess = " + isSaveSuccess);

        return isSaveSuccess;
    }

    /**
     * Returns false for a null or empty path. It returns true when the path already is a
     * directory, and otherwise returns the result of mkdirs, which is false if the path exists as
     * a plain file.
     */
    private boolean createCrashDir(String crashDirPath) {
        AppLog.i("createCrashDir in, crashDirPath=" + crashDirPath);
        boolean isCreateDirSuccess = false;

        if (TextUtils.isEmpty(crashDirPath)) {
            AppLog.e("createCrashDir: dir null");
            return false;
        }

        File crashDir = new File(crashDirPath);

        if (crashDir.exists() && crashDir.isDirectory()) {
            isCreateDirSuccess = true;
            AppLog.i("createCrashDir: " + crashDirPath + " already exists");
        } else {
            AppLog.i("createCrashDir: " + crashDirPath + " dir not exists, try to create");
            isCreateDirSuccess = crashDir.mkdirs();
        }
        return isCreateDirSuccess;
    }

    /**
     * Any non-numeric file content throws here and resets the count to 0.
     */
    public int tryGetErrorTimesToday() {
        try {
            crashCount = Integer.parseInt(getErrorTimesToday());
        } catch (Exception e) {
            crashCount = 0;
        }
        return crashCount;
    }

    /**
     * Returns "0" when the directory cannot be made or the counter file was just created. An
     * existing file with an empty first line yields "1", and a read error deletes the file and
     * yields "0".
     */
    private String getErrorTimesToday() {
        if (!createCrashDir(mCrashFileDir)) {
            AppLog.e("getErrorTimesToday: " + mCrashFileDir + " create failed, return 0");
            return "0";
        }

        suffix = formatter.format(new Date());
        File file = new File(mCrashFileDir + File.separator + crashTag + suffix);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    AppLog.i("getErrorTimesToday file >>>" + file.getAbsolutePath() + "create success");
                    return "0";
                }
            } catch (IOException e) {
                return "0";
            }
        }
        // Default for a counter file that exists but whose first line is empty.
        String errorTimes = "1";

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = reader.readLine();
            if (!TextUtils.isEmpty(line)) {
                errorTimes = line;
            }
            AppLog.i("getErrorTimesToday >>> errorTimes=" + errorTimes);
            return errorTimes;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when the read failed, so the unreadable counter file is discarded and the
        // count restarts at 0.
        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Writes the full trace of ex, then a separate trace for each cause in its chain, to the
     * backup directory rather than the upload directory. The epoch milliseconds in the file name
     * keep two crashes in one second apart.
     */
    private void saveCrashLog2File(Throwable ex) {
        //将运行崩溃信息写入文件
        StringBuffer errorInfo = new StringBuffer();
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        Throwable caught = ex.getCause();
        while (caught != null) {
            caught.printStackTrace(printWriter);
            caught = caught.getCause();
        }

        printWriter.close();
        errorInfo.append(stringWriter.toString());

        AppLog.e("crash information = " + errorInfo.toString());

        FileOutputStream fos = null;
        try {
            long timestamp = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
            String time = sdf.format(new Date());
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            String crashDirPath = StorageConfigMgr.getInstance().getBingoBackupDir();
            File crashDir = new File(crashDirPath);
            //创建crash文件所在的目录
            boolean isCreateDirSucces;
            AppLog.i("crashDirPath = " + crashDirPath);
            if (!crashDir.exists() || !crashDir.isDirectory()) {
                AppLog.i(crashDir + " dir not exist");
                isCreateDirSucces = crashDir.mkdirs();
            } else {
                isCreateDirSucces = true;
            }
            AppLog.i("isCreateDirSucces = " + isCreateDirSucces);
            if (isCreateDirSucces) {
                String crashFilePath = crashDir + File.separator + fileName;
                fos = new FileOutputStream(crashFilePath);
                fos.write(errorInfo.toString().getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
