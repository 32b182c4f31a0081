package com.apptimize;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/** The SDK's shared timer thread. */
final class SharedExecutors {
    static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, SharedExecutors.class.getSimpleName());
            t.setDaemon(true);
            return t;
        }
    });

    private SharedExecutors() {
    }
}
