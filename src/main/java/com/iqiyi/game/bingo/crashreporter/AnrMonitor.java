/*
 * Detects main-thread stalls with a heartbeat. A Runnable posted on the main Looper every
 * TIMEPERIOD stamps lastTime and clears hasANROccor. A Timer thread checks on the same period
 * whether more than TIMEOUT has passed since the last stamp. On a stall it sets the flag and
 * starts a shell running logcat; a reader thread scans that output for the signal-3 line followed
 * by the stack-traces line, then passes the main thread to the callback. The heartbeat counts its
 * runs and destroys the logcat process once the count exceeds DELAY_KILL_LOGCAT_TIMES. init must
 * run first, and the static fields are shared by the main, timer and reader threads.
 */
package com.iqiyi.game.bingo.crashreporter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.iqiyi.game.bingo.utils.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

public class AnrMonitor {

    public static final long TIMEOUT = 3000L;
    /**
     * 3000 / 6 = 500 ms, used both as the heartbeat interval and as the timer check interval.
     */
    public static final long TIMEPERIOD = TIMEOUT / 6L;
    /**
     * The test is "greater than", so the ninth heartbeat after a reset stops logcat, about 4.5 s
     * of main-thread activity at 500 ms each.
     */
    public static final int DELAY_KILL_LOGCAT_TIMES = 8;

    public interface Callback {

        public void onANR(Thread thread);
    }

    /**
     * Invoked from the logcat reader thread, not from the main thread.
     */
    static Callback handler = null;

    static Timer watchTimer = new Timer();

    static Handler watchHandler;

    /**
     * -1 means the heartbeat has not run yet, and the timer skips its check until it has.
     */
    static long lastTime = -1L;


    /**
     * Set by the timer so that one stall triggers startLogcat only once; the next heartbeat clears
     * it.
     */
    static boolean hasANROccor = false;

    /**
     * Heartbeat runs since the last detected stall; the timer resets it to 0 on detection.
     */
    static int anrHandleTimeSpend = 0;

    public static void init(Callback callback) {

        handler = callback;
        watchHandler = new Handler(Looper.getMainLooper());
        watchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.d("main thread refresh" + anrHandleTimeSpend);
                anrHandleTimeSpend++;
                if (anrHandleTimeSpend > DELAY_KILL_LOGCAT_TIMES) {
                    killLogcat();
                    anrHandleTimeSpend = 0;
                }
                //refresh the status
                hasANROccor = false;
                lastTime = SystemClock.elapsedRealtime();
                // Re-posting itself makes the heartbeat periodic, but only while the main thread
                // keeps processing messages, which is what the timer measures.
                watchHandler.postDelayed(this, TIMEPERIOD);

            }
        }, TIMEPERIOD);

        watchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (hasANROccor) {
                    return;
                }

                if (lastTime == -1) {
                    return;
                }
                long cur = SystemClock.elapsedRealtime();
                AppLog.d("main thread executes " + (cur - lastTime));
                // Example: last stamp at 10,000 ms and a check at 13,600 ms gives 3,600 > 3,000,
                // which counts as a stall.
                if ((cur - lastTime) > TIMEOUT) {
                    hasANROccor = true;
                    anrHandleTimeSpend = 0;
                    startLogcat();
                }

            }
        }, TIMEPERIOD, TIMEPERIOD);
    }

    static Process watchProcess;

    /**
     * Synchronized because killLogcat runs on the main thread while startLogcat runs on the timer
     * thread, and both touch watchProcess.
     */
    synchronized static void killLogcat() {

        AppLog.d("AnrMonitor　killLogcat");
        if (watchProcess != null) {
            watchProcess.destroy();
            watchProcess = null;
        }
    }


    synchronized static void startLogcat() {

        // Keeps a single logcat process alive at a time.
        if (watchProcess != null) {
            return;
        }
        AppLog.d("AnrMonitor　startLogcat");
        try {
            watchProcess = Runtime.getRuntime().exec("sh");

            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(watchProcess.getOutputStream()));

            BufferedReader br = new BufferedReader(new InputStreamReader(watchProcess.getInputStream()));

            // Clearing the buffer first keeps older signal-3 lines from producing a match.
            writer.write("logcat -c\n");
            writer.flush();
            writer.write("logcat -v raw\n");
            writer.flush();
            final BufferedReader finalBr = br;
            // readLine blocks until a line arrives or the stream ends when killLogcat destroys the
            // process.
            new Thread() {
                @Override
                public void run() {
                    String s = null;
                    boolean finde = false;
                    try {

                        while ((s = finalBr.readLine()) != null) {

                            if (s.contains("reacting to signal 3")) {
                                finde = true;
                                AppLog.d("AnrMonitor reacting-to-signal-3");
                            } else if (finde) {
                                if (s.equals("Wrote stack traces to '/data/anr/traces.txt'")) {
                                    AppLog.d("AnrMonitor　startLogcat　Wrote stack traces");
                                    handler.onANR(Looper.getMainLooper().getThread());
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
