/*
 * Each validator gets its own callback, sharing the latch and the valid flag. Once the latch
 * reaches zero, every validator has answered.
 */
package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/** One validator's answer for the SyncController: counts the latch down once, and a failure rejects the config. */
class ValidationCallback implements Completion {
    final SyncController owner;
    private final CountDownLatch latch;
    private final AtomicBoolean valid;
    private final AtomicBoolean done = new AtomicBoolean();

    ValidationCallback(SyncController owner, CountDownLatch latch, AtomicBoolean valid) {
        this.owner = owner;
        this.latch = latch;
        this.valid = valid;
    }

    @Override
    public void complete() {
        // done makes repeated calls count down only once, so one validator can't release the latch
        // on behalf of another.
        if (done.compareAndSet(false, true)) {
            latch.countDown();
        }
    }

    @Override
    public void onSuccess() {
        complete();
    }

    @Override
    public void onFailure() {
        // Cleared before the countdown, so the flag is already set when the latch opens. Later
        // successes never set it back.
        valid.set(false);
        complete();
    }
}
