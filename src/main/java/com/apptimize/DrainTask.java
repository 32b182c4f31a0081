/*
 * A BaseTask whose run() only calls drainQueue on the SyncController it was built with.
 */
package com.apptimize;

/** Drains the SyncController's queue on a background thread. */
class DrainTask extends BaseTask {
    final SyncController owner;

    DrainTask(SyncController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.drainQueue();
    }
}
