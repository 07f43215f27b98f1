package com.iqiyi.iflex.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The plugin loader's threads: a pool whose tasks can be awaited together, and the main thread.
 */
public class AsyncRunner {

    private static final String TAG = "iFlex.AsyncRunner";
    /**
     * A cached pool makes threads as needed, so tasks never queue behind each other.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final List<Future<?>> TASKS = new ArrayList<>();

    public static void execute(Runnable task) {
        synchronized (TASKS) {
            // Kept until clearTasks, so the list grows with every execute.
            TASKS.add(POOL.submit(task));
        }
    }

    /** Waits for every task kept since the last clearTasks; a failed task is logged. */
    public static void awaitTasks() {
        List<Future<?>> tasks;
        synchronized (TASKS) {
            // A snapshot: tasks added while waiting are not awaited.
            tasks = new ArrayList<>(TASKS);
        }
        for (Future<?> task : tasks) {
            try {
                // Blocks. Called on the main thread, this stalls the UI until every task ends.
                task.get();
            } catch (Exception e) {
                // A failure or an interrupt is logged and the wait moves on to the next task.
                Log.e(TAG, "task failed", e);
            }
        }
    }

    public static void clearTasks() {
        synchronized (TASKS) {
            TASKS.clear();
        }
    }

    /** Runs inline on the main thread, else posts there; waits for it when asked. */
    public static void runOnUiThread(Runnable task, boolean wait) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        // With wait set, a background caller blocks until the main thread has run the task.
        run(new Handler(Looper.getMainLooper())::post, task, wait);
    }

    public static void runAsync(Runnable task, boolean wait) {
        // Not kept in TASKS, so awaitTasks never waits for it.
        run(POOL::execute, task, wait);
    }

    private interface Poster {
        void post(Runnable r);
    }

    private static void run(Poster poster, final Runnable task, boolean wait) {
        final CountDownLatch done = new CountDownLatch(1);
        poster.post(() -> {
            try {
                task.run();
            } finally {
                // The latch opens even when the task throws, so a waiter never hangs on a failed
                // task.
                done.countDown();
            }
        });
        if (wait) {
            try {
                done.await();
            } catch (InterruptedException e) {
                // Stops waiting and restores the interrupt flag. The task may still run later.
                Thread.currentThread().interrupt();
            }
        }
    }
}
