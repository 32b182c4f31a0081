/*
 * A task that parks the thread running it until another thread counts the latch down, so work
 * queued behind it waits.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Holds the recorder's thread until the latch is released. */
class SyncBarrierTask extends BaseTask {
    final EventRecorder recorder;
    final CountDownLatch latch;

    SyncBarrierTask(EventRecorder recorder, CountDownLatch latch) {
        this.recorder = recorder;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
