/*
 * Detects ANRs in this app, throttles them and writes a report file that is handed to
 * Bingo.handleCrash. init runs once per process and chooses a detector. Before Lollipop it is a
 * FileObserver on /data/anr/. From Lollipop on it is an ANRLoopRunnable polling the trace file, or
 * AnrMonitor when there is no trace file. Each detector calls handleTraceFile, which checks
 * today's count file, drops ANRs that are too close together, over the limit, from another app or
 * a repeat of the last stack, then builds the log and saves the new count and time.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.FileObserver;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.config.StorageConfigMgr;
import com.iqiyi.game.bingo.logupload.LogUploadControl;
import com.iqiyi.game.bingo.utils.AppLog;
import com.iqiyi.game.bingo.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Anr Handler
 *
 * 添加防止频繁ANR机制和log上报
 */

public class AnrHandler {
    /**
     * Prefix of the per-day count file, completed with the day in yyyy-MM-dd form.
     * delCrashInfoFile removes such files unless they end with today's day.
     */
    public static final String REPORT_TAG = "anr_report_info_";
    public String mCrashFileDir;
    public Context mContext;
    private static AnrHandler instance = null;
    /**
     * Holding this reference keeps the observer alive, since a FileObserver that has been garbage
     * collected stops sending events.
     */
    protected FileObserver fileObserver;
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat timeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private int crashCount = -1;    //the count of ANR happened today.
    private Date lastCrashTime = null; //the last time when a ANR happened.

    private int reportLimit = 50;   // max report limit per day.
    /**
     * Number of logcat lines taken from the main buffer and again from the events buffer in
     * constructAnrLogFile.
     */
    private int logSize = 200;
    //process name, passed in when init AnrHandler.
    private String mProcessName = "";
    private String mPackageName = "";
    /**
     * Stack of the last ANR reported for this app, compared in handleTraceFile so the same trace
     * is not reported twice.
     */
    protected String mLastAnrStack = "";

    protected ANRLoopRunnable anrLoopRunnable;

    private AnrHandler() {

    }

    public synchronized static AnrHandler getInstance() {
        if (instance == null) {
            instance = new AnrHandler();
        }
        return instance;
    }


    /**
     * The limit and line count are assigned even when the shared init then returns early because
     * setup already happened.
     */
    public synchronized void init(Context context, String processName, int size, int logSize) {
        reportLimit = size;
        this.logSize = logSize;
        init(context, processName);
    }

    /**
     * Runs once: a saved Context makes later calls return at once. A null context leaves the
     * handler unset, so a later call can still set it up.
     */
    public synchronized void init(Context context, String processName) {
        if (mContext != null) {
            AppLog.i("initCrashReporter: crash reporter already initialized!");
            return;
        }
        if (context == null) {
            return;
        }

        mContext = context.getApplicationContext();
        mPackageName = mContext.getPackageName();
        this.mProcessName = processName;
        mCrashFileDir = StorageConfigMgr.getInstance().getBingoUploadDir();
        // Removes count files from earlier days, so the daily limit starts again each day.
        getInstance().delCrashInfoFile(mCrashFileDir);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startObserveAnrFiles();
        } else {
            File file = Bingo.getInstance().getTraceFile();
            AppLog.d("readable file:" + (file == null ? "" : file.getAbsolutePath()));
            if (file != null) {
                startLoopAnrFile();
            } else {
                // no trace file available, fall back to AnrMonitor.
                AnrMonitor.init(new AnrMonitor.Callback() {
                    @Override
                    public void onANR(Thread sampleThread) {
                        // AnrMonitor gives no path, so the current trace file is passed along with
                        // this process name. If that file is null, handleTraceFile dumps live
                        // thread stacks instead.
                        handleTraceFile(Bingo.getInstance().getTraceFile(), mProcessName);
                    }
                });
            }
        }
    }

    private void startObserveAnrFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fileObserver = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
                    Timer timer = null;
                    long lastModifyTime;

                    @Override
                    public void onEvent(int event, final String path) {
                        AppLog.d("onEvent event:" + event + "path:" + path);
                        if (path == null) return;
                        final String observeTracePath = "/data/anr/" + path;
                        // Names without "trace" are ignored. While a timer is pending, further
                        // writes start no new timer and only change the time it checks.
                        if (observeTracePath.contains("trace")) {
                            if (timer == null) {
                                timer = new Timer();
                                lastModifyTime = new File(observeTracePath).lastModified();
                                // Checks once a second, starting after one second, and handles the
                                // file once its time is unchanged between two checks. Example: a
                                // write lands at 0.5 s, the 1 s check stores the new time, and if
                                // the 2 s check matches, the file is handled and the timer is
                                // cleared.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        long curModifyTime = new File(observeTracePath).lastModified();
                                        AppLog.d("onEvent check: curModifyTime=" + curModifyTime + " lastModifyTime=" + lastModifyTime);
                                        if (curModifyTime == lastModifyTime) {
                                            File file = new File(observeTracePath);
                                            handleTraceFile(file, "");
                                            timer.cancel();
                                            timer = null;
                                        } else {
                                            lastModifyTime = curModifyTime;
                                        }
                                    }
                                }, 1000, 1000);
                            }
                        } else {
                            AppLog.d("not anr file " + observeTracePath);
                        }
                    }
                };

                try {
                    fileObserver.startWatching();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void startLoopAnrFile() {
        if (anrLoopRunnable != null) {
            AppLog.d("Loop detect thread is already running.");
        } else {
            // Only onANR acts. The missing and unreadable callbacks are empty, so in those cases
            // the thread just ends and no other detector is tried.
            anrLoopRunnable = new ANRLoopRunnable(new IDetectCallback() {
                @Override
                public void onANR(File anrFile, boolean removePrevious, long sampleTime) {
                    AppLog.d("onANR detected path:" + anrFile);
                    handleTraceFile(anrFile, "");
                }

                @Override
                public void onFileNotExist() {

                }

                @Override
                public void onFileCannotRead() {

                }
            });

            new Thread(anrLoopRunnable).start();
        }
    }

    /**
     * Returns 0 whether the ANR was reported or skipped. The lock makes detectors read and rewrite
     * the count file one at a time.
     */
    protected synchronized int handleTraceFile(File anrFile, String process_name) {
        getInstance().getCrashInfo();
        int count = getInstance().crashCount;
        Date lastTime = getInstance().lastCrashTime;
        Date recentDate = new Date();
        // Skips an ANR within 15 s of the last saved one, or once the count passes reportLimit.
        // With the default of 50, a report still goes ahead at a stored count of 50 and saves 51,
        // and every later ANR that day is then skipped.
        if ((lastTime != null && Math.abs(recentDate.getTime() - lastTime.getTime()) < 15 * 1000) || count > getInstance().reportLimit) {
            AppLog.d("frequent anr,ignore");
            return 0;
        }
        String anrPath = "";
        if (anrFile != null) {
            anrPath = anrFile.getAbsolutePath();
            // If parsing gives null, anrPath keeps the file path, and the file is reported without
            // the app check below.
            TracesItem tracesItem = TracesParser.parse(anrFile.getAbsolutePath());
            AppLog.d("trace item:" + tracesItem);
            if (tracesItem != null) {
                String app = tracesItem.getApp();
                AppLog.d("--app :" + app);
                // The stack is kept only when the trace names this process or package. Traces from
                // other apps clear anrPath so their file is not reported.
                if (app.equals(mProcessName) || app.equals(mPackageName)) {
                    String stack = tracesItem.getStack();
                    AppLog.d("ANR at current process...");
                    // An empty stack, or one equal to the last reported stack, ends here without
                    // raising the count.
                    if (TextUtils.isEmpty(stack) || mLastAnrStack.equals(stack)) {
                        AppLog.d("info insufficient or duplicate, ignore...");
                        return 0;
                    }
                    mLastAnrStack = stack;
                    anrPath = anrFile.getAbsolutePath();
                } else {
                    anrPath = "";
                }
            }
        }

        // The trace file is copied when a path is left. When it is not, live stacks are dumped if
        // the caller named this process or package. The file detectors pass an empty name, so a
        // trace from another app ends with no report.
        if (!TextUtils.isEmpty(anrPath)) {
            String logPath = constructAnrLogFile(anrPath);
            Bingo.getInstance().handleCrash(mContext, mPackageName, LogUploadControl.BUG_TYPE_ANR, logPath);
        } else if (!TextUtils.isEmpty(process_name) && (process_name.equals(mProcessName) || process_name.equals(mPackageName))) {
            String logPath = constructAnrLogFile(anrPath);
            Bingo.getInstance().handleCrash(mContext, mPackageName, LogUploadControl.BUG_TYPE_ANR, logPath);
        } else {
            return 0;
        }

        // Count and time are saved only after a report, so skipped ANRs neither use up the limit
        // nor move the 15 s window.
        count = getInstance().crashCount + 1;
        getInstance().saveCrashInfo(count, recentDate);
        return 0;
    }

    /**
     * Writes the report into mCrashFileDir and returns its path. Exceptions are printed and
     * swallowed, so the path is returned even if the file is missing or only partly written.
     */
    protected String constructAnrLogFile(String anrPath) {
        String fileVersion = CrashReporterUtils.getPackageVersion(mContext);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmss");
        Date cd1 = new Date();
        String time1 = formatter.format(cd1);
        // The name joins the package version, process name and local time to the second with the
        // .anr suffix. A second report in the same second replaces the first file.
        String fileName = fileVersion + "-" + mProcessName + "-" + time1 + StorageConfigMgr.FILE_POSTFIX_ANR;

        String fullFileName = mCrashFileDir + File.separator + fileName;
        FileOutputStream fosw = null;
        try {
            fosw = new FileOutputStream(fullFileName);
            // Without a trace path, the main thread's stack is written first, then every live
            // thread from getAllStackTraces, which lists the main thread again.
            if (TextUtils.isEmpty(anrPath)) {
                AppLog.d("get stack from Java Backtrace");
                fosw.write("\n>>> Java Backtrace <<<\n".getBytes());
                Thread mainThread = Looper.getMainLooper().getThread();

                fosw.write(("\nMain Thread:\"" + mainThread.getName() + "\" state:" + mainThread.getState() + " >>STACK<<:\n").getBytes());

                StackTraceElement[] main_stack = mainThread.getStackTrace();
                for (StackTraceElement elem : main_stack) {
                    String elemStr = elem.getClassName() + "." + elem.getMethodName() + " (" + elem.getFileName() + ":" + elem.getLineNumber() + ")\n";
                    fosw.write(elemStr.getBytes());
                }
                Thread mMainThread = Looper.getMainLooper().getThread();
                Iterator iter = Thread.getAllStackTraces().entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    Thread t = (Thread) entry.getKey();
                    StackTraceElement[] elements = (StackTraceElement[]) entry.getValue();

                    fosw.write(("\nThread name:\"" + t.getName() + "\" state:" + t.getState() + " >>STACK<<:\n").getBytes());
                    for (StackTraceElement elem : elements) {
                        String elemStr = elem.getClassName() + "." + elem.getMethodName() + "(" + elem.getFileName() + ":" + elem.getLineNumber() + ")\n";
                        fosw.write(elemStr.getBytes());
                    }
                }
            } else {
                AppLog.d("get from traceFilePath");
                FileUtils.writeFileWithOutputStream(fosw, anrPath);
            }

            fosw.write("\n>>> Bingo Info <<<\n".getBytes());
            // Adds the hash of the first signing certificate.
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            fosw.write(("Signature: " + info.signatures[0].hashCode() + "\n").getBytes());

            int myPid = android.os.Process.myPid();
            // Appends ps -t output for this pid, then the last logSize logcat lines at debug level
            // and above, then as many lines from the events buffer. Each command's stderr is
            // merged into its output.
            Process pth = new ProcessBuilder().command("ps", "-t", String.valueOf(myPid)).redirectErrorStream(true).start();
            fosw.write("\n>>> Threads <<<\n".getBytes());
            JavaThreadCrashHandler.writeLog(fosw, pth.getInputStream());

            Process proc = new ProcessBuilder().command("/system/bin/logcat", "-v", "threadtime", "-t", String.valueOf(logSize), "-d", "*:D").redirectErrorStream(true).start();
            fosw.write("\n>>> Logcat <<<\n".getBytes());
            JavaThreadCrashHandler.writeLog(fosw, proc.getInputStream());

            proc = new ProcessBuilder().command("/system/bin/logcat", "-v", "threadtime", "-b", "events", "-t", String.valueOf(logSize), "-d").redirectErrorStream(true).start();
            fosw.write("\n>>> Events <<<\n".getBytes());
            JavaThreadCrashHandler.writeLog(fosw, proc.getInputStream());

            fosw.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (fosw != null) {
                try {
                    fosw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fullFileName;
    }

    /**
     * Fills crashCount and lastCrashTime from today's file: the first line is the count and the
     * second the time. A new file, a blank first line or a parse failure gives 0 and null. A read
     * error deletes the file and leaves both fields unchanged.
     */
    private void getCrashInfo() {
        String day = formatter.format(new Date());
        final File file = new File(mCrashFileDir + File.separator + REPORT_TAG + day);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    AppLog.d("文件>>>" + file.getAbsolutePath() + "创建成功");
                    //not exist, crash happen for the first time today.
                    crashCount = 0;
                    lastCrashTime = null;
                    return;
                }
            } catch (IOException e) {
                crashCount = 0;
                lastCrashTime = null;
                return;
            }
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line1 = reader.readLine();
            String line2 = reader.readLine();
            if (!TextUtils.isEmpty(line1) && !TextUtils.isEmpty(line1)) {
                try {
                    crashCount = Integer.parseInt(line1);
                    lastCrashTime = timeFormatter.parse(line2);
                } catch (Exception e) {
                    crashCount = 0;
                    lastCrashTime = null;
                }
            } else {
                crashCount = 0;
                lastCrashTime = null;
            }
            return;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

        // the info file could not be read, remove it
        try {
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites today's file with two lines: the count and the given time. The file name uses the
     * current day, not the day of date. handleTraceFile ignores the returned success flag.
     */
    private synchronized boolean saveCrashInfo(int count, Date date) {
        boolean isSuccess;
        String day = formatter.format(new Date());
        File file = new File(mCrashFileDir + File.separator + REPORT_TAG + day);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    AppLog.d("文件>>>" + file.getAbsolutePath() + "创建成功");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write((count + "\n").getBytes());
            fileOutputStream.write((timeFormatter.format(date) + "\n").getBytes());
            fileOutputStream.flush();
            isSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        AppLog.d("isSaveSuccess = " + isSuccess);
        AppLog.d("Count" + count + " time:" + timeFormatter.format(date));
        return isSuccess;
    }

    /**
     * Deletes each file whose path contains REPORT_TAG but does not end with today's date. A
     * missing directory gives a null list, and then nothing is deleted.
     */
    private void delCrashInfoFile(final String dirPth) {
        final String day = formatter.format(new Date());
        try {
            File root = new File(dirPth);
            File[] fileList = root.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    if (file.getAbsolutePath().contains(REPORT_TAG) && !file.getAbsolutePath().endsWith(day)) {
                        //delete old files
                        file.delete();
                        AppLog.d("delete file = " + file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接收ANR信号广播
     */
    private class AnrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The process name comes from the processName extra and is paired with the current
            // trace file, so a missing file still gives a live-stack report when the name matches
            // this app.
            String process_name = intent.getStringExtra("processName");
            AppLog.d("ANR at process:" + process_name);

            File anrFile = Bingo.getInstance().getTraceFile();
            handleTraceFile(anrFile, process_name);
        }
    }
}
