package com.velreren.security.fingerprint.wrapper.schedule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the fingerprint library's work on its own worker thread.
 */
public class FpPostRunnable {

    /**
     * One thread, so posted work runs in order, one task at a time.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void postRunnable(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
