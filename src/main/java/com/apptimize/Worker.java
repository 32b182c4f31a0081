/*
 * Runs submitted tasks one at a time, in submission order, on a single daemon thread. The thread
 * factory records that thread so assertOnThread can check who is calling. Runtime exceptions from
 * a task are logged rather than thrown.
 */
package com.apptimize;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The event recorder's own thread: runs its tasks one at a time, in order, after the caller returns. */
final class Worker implements Executor {
    static final String TAG = Worker.class.getSimpleName();
    private volatile Thread thread;
    /**
     * The factory stores each thread it creates, so the field always names the latest worker
     * thread. As a daemon, that thread does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, TAG);
        t.setDaemon(true);
        thread = t;
        return t;
    });

    boolean isActive() {
        return !executor.isShutdown();
    }

    void assertOnThread() {
        // Also throws before any task has run, because the thread field is still null then.
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException(TAG);
        }
    }

    @Override
    public void execute(Runnable task) {
        // A RuntimeException is logged and swallowed, so one failing task does not reach the
        // executor and the later tasks still run. Errors are not caught.
        executor.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LogHelper.releaseErrorWithThrowable(TAG, task.getClass().getName(), e);
            }
        });
    }
}
