package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Runs on the recorder's handler thread to show that its looper is up. */
class HandlerSyncTask extends BaseTask {
    final EventUploader2 uploader;
    final CountDownLatch latch;

    HandlerSyncTask(EventUploader2 uploader, CountDownLatch latch) {
        this.uploader = uploader;
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
