package com.obravan.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.obravan.report.Reporter;
import com.obravan.sdk.common.utils.UUIDUtils;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 描述说明：应用辅助函数
 */
public class App {
    private static final String TAG = "ENJOY_GAME";

    /** the flag of debug state */
    public static boolean IS_DEBUG_MODE = false;

    /** the uuid of game */
    private static String _sessionId;

    /** the handler to run runnable in main thread */
    private static Handler _handler;

    /** the executor for io and heavy tasks */
    private static ThreadPoolExecutor _fixedExecutor;
    /** the executor for tasks need run in queue */
    private static ExecutorService _singleExecutor;
    /** the executor for backend tasks */
    private static ScheduledExecutorService _scheduleExecutor;

    /**
     * init the app state
     *
     * @param isDebugMode
     */
    static void init(boolean isDebugMode) {
        IS_DEBUG_MODE = isDebugMode;
        if (IS_DEBUG_MODE) {
            Log.w(TAG, ">>>>>>>>> DEBUG MODE ENABLED <<<<<<<<<");
        }
    }

    /**
     * get the uuid of game
     *
     * @return
     */
    public static String getSessionId() {
        // Created lazily the first time it is asked for and then reused for the rest of the
        // process, so every caller sees the same session ID.
        if (TextUtils.isEmpty(_sessionId)) {
            _sessionId = UUIDUtils.getRandomUUID();
        }
        return _sessionId;
    }

    /**
     * run task in background thread pool
     *
     * @param runnable
     */
    public synchronized static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }

        // Created on the first call; synchronized makes sure only one pool is ever built.
        if (_fixedExecutor == null) {
            // fixed thread count = 2 * available processors
            int threadCount = Runtime.getRuntime().availableProcessors();
            // For example, 4 cores give 8 threads.
            threadCount = threadCount << 1;

            if (IS_DEBUG_MODE) Log.i(TAG, "MAX Thread Count => " + threadCount);

            _fixedExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
            // With core thread timeout enabled, idle threads exit after 9 seconds, so the pool
            // shrinks to zero threads when it has no work.
            _fixedExecutor.setKeepAliveTime(9, TimeUnit.SECONDS);
            _fixedExecutor.allowCoreThreadTimeOut(true);
        }
        _fixedExecutor.execute(runnable);
    }

    /**
     * run task in queue
     *
     * @param runnable
     */
    public synchronized static void executeInQueue(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (_singleExecutor == null) {
            // A single thread runs the tasks one after another in the order they were submitted.
            _singleExecutor = Executors.newSingleThreadExecutor();
        }
        _singleExecutor.execute(runnable);
    }

    /**
     * schedule a task
     *
     * @param runnable
     * @param delayMillis
     */
    public static void schedule(final Runnable runnable, final long delayMillis) {
        schedule(runnable, delayMillis, 0);
    }

    /**
     * schedule a task
     *
     * @param runnable
     * @param delayMillis
     * @param periodMillis 0 for no repeat
     */
    public synchronized static void schedule(final Runnable runnable, final long delayMillis, final long periodMillis) {
        if (runnable == null) {
            return;
        }
        if (_scheduleExecutor == null) {
            // Two threads are shared by all scheduled tasks, so long-running tasks delay the
            // others.
            _scheduleExecutor = Executors.newScheduledThreadPool(2);
        }
        // A period of 0 or less schedules a one-shot task.
        if (periodMillis > 0) {
            _scheduleExecutor.scheduleAtFixedRate(runnable, delayMillis, periodMillis, TimeUnit.MILLISECONDS);
        } else {
            _scheduleExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * show debug toast
     *
     * @param message
     */
    public static void debugToast(final String message) {
        debugToast(message, true);
    }

    /**
     * show debug toast
     *
     * @param message
     * @param longDuration
     */
    public static void debugToast(final String message, final boolean longDuration) {
        // check debug mode
        if (!IS_DEBUG_MODE) {
            return;
        }

        showToast(message, longDuration);
    }

    /**
     * show toast on ui thread
     *
     * @param message
     * @param longDuration
     */
    public static void showToast(final String message, final boolean longDuration) {
        // Null or empty messages are dropped without showing anything.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the application context so the toast does not hold on to any activity;
                    // failures are ignored.
                    Toast.makeText(GameApplication.getInstance(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * show UI alert
     *
     * @param context
     * @param title
     * @param message
     * @param actionTitle
     * @param listener
     */
    public static void showAlert(final Activity context, final String title, final String message, final String actionTitle, final DialogInterface.OnClickListener listener) {
        App.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(actionTitle, listener);
                builder.show();
            }
        });
    }

    /**
     * run runnable in ui thread
     *
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    /**
     * run runnable in ui thread
     *
     * @param runnable
     * @param delayMillis
     */
    public synchronized static void runOnUiThread(Runnable runnable, int delayMillis) {
        if (runnable == null) {
            return;
        }
        if (_handler == null) {
            _handler = new Handler(Looper.getMainLooper());
        }
        // A positive delay is always posted; with no delay the runnable runs right away when
        // already on the main thread, so it may run before this method returns.
        if (delayMillis > 0) {
            _handler.postDelayed(runnable, delayMillis);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            _handler.post(runnable);
        }
    }

    /**
     * report event and exit game
     */
    public static void reportAndExit() {
        // A separate thread is used so the report's network work stays off the calling thread; the
        // process is killed only after reportEventExit returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (IS_DEBUG_MODE) {
                    Log.d(TAG, "Report Exiting Event => " + new Date());
                }

                // 上报退出事件
                Reporter.reportEventExit();

                // 退出进程
                exitProcess();
            }
        }).start();
    }

    /**
     * exit application & process
     */
    public static void exitProcess() {
        int pid = android.os.Process.myPid();
        Log.i(TAG, "Process Exiting => " + new Date() + " : " + pid);
        android.os.Process.killProcess(pid);
    }
}
