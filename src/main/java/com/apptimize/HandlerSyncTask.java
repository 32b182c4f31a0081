/*
 * Only counts down a latch, so a thread waiting on it knows the recorder's handler has run at
 * least this task.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Runs on the recorder's handler thread to show that its looper is up. */
class HandlerSyncTask extends BaseTask {
    final EventRecorder recorder;
    final CountDownLatch latch;

    HandlerSyncTask(EventRecorder recorder, CountDownLatch latch) {
        this.recorder = recorder;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
