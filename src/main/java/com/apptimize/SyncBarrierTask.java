package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Holds the recorder's thread until the latch is released. */
class SyncBarrierTask extends BaseTask {
    final EventRecorder uploader;
    final CountDownLatch latch;

    SyncBarrierTask(EventRecorder uploader, CountDownLatch latch) {
        this.uploader = uploader;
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
