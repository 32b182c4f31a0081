/*
 * Two process-wide executors whose threads are all daemons, so they never keep the process alive
 * on their own.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The SDK's shared background pool and timer thread. */
class SdkExecutors {
    /**
     * A single thread runs every scheduled task in turn, including the sync timer that startSync
     * creates.
     */
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "timer"));
    /**
     * Makes threads as needed and reuses idle ones; each StringLists download runs here.
     */
    static final ExecutorService background = Executors.newCachedThreadPool(r -> daemon(r, "background"));

    SdkExecutors() {
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
