/*
 * When run, hands the tracker's dispatcher a fresh LifecycleCallbacks for that tracker, so the
 * binding goes through the dispatcher rather than running inline.
 */
package com.apptimize;

/** Binds the current activity's tree (LifecycleCallbacks) once it is the dispatcher's activity. */
final class ActivityStartTask extends BaseTask {
    private final ViewTracker tracker;

    ActivityStartTask(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.dispatcher.processCallback(new LifecycleCallbacks(tracker));
    }
}
