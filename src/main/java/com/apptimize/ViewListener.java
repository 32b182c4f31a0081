/*
 * On each activity pause, asks the tracker to unbind that activity. Started events do nothing
 * here.
 */
package com.apptimize;

import android.app.Activity;

/** With the hook engine: a paused activity's bindings stop counting as shown. */
final class ViewListener extends ActivityLifecycleListener {
    private final ViewTracker tracker;

    ViewListener(ViewTracker tracker) {
        // The base listener gets the tracker's event sink.
        super(tracker.eventSink);
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.unbindActivity(activity);
    }
}
