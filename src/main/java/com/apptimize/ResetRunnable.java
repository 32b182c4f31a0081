/*
 * Defers the view tracker's onResume until the task runs.
 */
package com.apptimize;

class ResetRunnable extends BaseTask {
    final ViewTracker viewTracker;

    ResetRunnable(ViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void run() {
        this.viewTracker.onResume();
    }
}
