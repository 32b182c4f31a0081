package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Runs on the recorder's handler thread to show that its looper is up. */
class HandlerSyncTask extends BaseTask {
    final EventRecorder uploader;
    final CountDownLatch latch;

    HandlerSyncTask(EventRecorder uploader, CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
