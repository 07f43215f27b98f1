/*
 * Polls the modification time of the trace file that Bingo returns, and reports an ANR through the
 * callback once a burst of changes has settled. run reports a missing or unreadable file and
 * stops. Otherwise it loops for as long as the thread lives, because interrupted returns false
 * here. It sleeps 3 s while idle, 800 ms while the time keeps changing and 1 s after a report.
 * Every helper looks the file up again, so a change in what getTraceFile returns is picked up on
 * the next pass.
 */
package com.iqiyi.game.bingo.crashreporter;

import com.iqiyi.game.bingo.Bingo;
import com.iqiyi.game.bingo.utils.AppLog;

import java.io.File;

final class ANRLoopRunnable implements Runnable {

    private long lastModified;

    private int loop = 0;

    private IDetectCallback mIDetectCallback;

    public ANRLoopRunnable(IDetectCallback detectCallback) {
        mIDetectCallback = detectCallback;
    }

    @Override
    public void run() {
        if (mIDetectCallback == null) {
            return;
        }
        if (!exists()) {
            mIDetectCallback.onFileNotExist();
            return;
        }

        if (!canRead()) {
            mIDetectCallback.onFileCannotRead();
            return;
        }

        // Baseline for the first comparison, so changes made before the thread started are not
        // reported.
        lastModified = lastModified();

        while (!interrupted()) {
            long lastModified = lastModified();

            // Example: at one check the time has moved, so loop becomes 1 and the thread sleeps
            // 800 ms. If the next check sees the same time, loop is above 0, so onANR receives the
            // file, loop resets and the thread sleeps 1 s.
            if (lastModified != this.lastModified) {
                loop++;
                AppLog.fw("last != lastModified" + loop);
                trySleep(lastModified, 800);
            } else {
                if (loop > 0) {
                    AppLog.fw("loop > 0");
                    File traceFile = Bingo.getInstance().getTraceFile();
                    if (traceFile != null) {
                        mIDetectCallback.onANR(traceFile, true, System.currentTimeMillis());
                    }
                    loop = 0;
                    trySleep(lastModified, 1000);
                } else {
                    trySleep(lastModified, 3000);
                }
            }
        }
    }

    /**
     * Stores the time before sleeping so the next pass compares against it. An interrupt during
     * the sleep is swallowed and polling goes on.
     */
    private void trySleep(long lastModifyTime, long millis) {
        this.lastModified = lastModifyTime;
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    private long lastModified() {
        File file = Bingo.getInstance().getTraceFile();
        // Returns 0 when the file is null or missing, so a file that disappears also counts as a
        // change.
        return (file != null && file.exists()) ? file.lastModified() : 0L;
    }

    private boolean canRead() {
        boolean canRead = false;
        File file = Bingo.getInstance().getTraceFile();
        if (file != null && file.exists()) {
            canRead = file.canRead();
            AppLog.fw("can read anr file?" + canRead);
        }
        return canRead;
    }

    private boolean exists() {
        boolean exists = false;
        File file = Bingo.getInstance().getTraceFile();
        if (file != null && file.exists()) {
            exists = true;
        }
        AppLog.d("anr file exist?" + exists);
        return exists;
    }

    /**
     * Always false here, so run never leaves its loop unless a subclass overrides this.
     */
    protected boolean interrupted() {
        return false;
    }
}
