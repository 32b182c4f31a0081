package com.apptimize;

import android.os.HandlerThread;
import android.os.Looper;

/** The one background looper thread of the process hub. */
class aq {
    private static aq instance;
    private final HandlerThread thread;

    private aq() {
        thread = new HandlerThread(ProcessHub.TAG);
        thread.start();
    }

    static synchronized aq b() {
        if (instance == null) {
            instance = new aq();
        }
        return instance;
    }

    Looper a() {
        return thread.getLooper();
    }
}
