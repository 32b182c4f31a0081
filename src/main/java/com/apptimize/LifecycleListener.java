/*
 * A Runnable that asks the ViewTracker to schedule a refresh, passing false, each time it runs.
 */
package com.apptimize;

/** Re-applies the changes when the core has a new result (EventSink runs it after each). */
final class LifecycleListener implements Runnable {
    private final ViewTracker tracker;

    LifecycleListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.scheduleRefresh(false);
    }
}
