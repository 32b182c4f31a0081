/*
 * Lazily creates and starts one shared HandlerThread named with ProcessHub.TAG.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/** The one background looper thread of the process hub. */
class HubThread {
    private static HubThread instance;
    private final HandlerThread thread;

    private HubThread() {
        thread = new HandlerThread(ProcessHub.TAG);
        thread.start();
    }

    /**
     * Synchronized, so concurrent first calls still create only one thread.
     */
    static synchronized HubThread getInstance() {
        if (instance == null) {
            instance = new HubThread();
        }
        return instance;
    }

    Looper getLooper() {
        // HandlerThread.getLooper waits until the started thread has prepared its looper.
        return thread.getLooper();
    }
}
