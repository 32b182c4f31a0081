/*
 * Drops the tracker's cached thread stack, writing the field while holding the tracker's monitor.
 */
package com.apptimize;

class ClearFieldTask extends BaseTask {
    final InvocationTracker tracker;

    ClearFieldTask(InvocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        synchronized (this.tracker) {
            this.tracker.threadStackCache = null;
        }
    }
}
