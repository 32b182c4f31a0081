/*
 * Activity lifecycle listener for the ViewTracker: a started activity goes to
 * tracker.onActivityStarted, pauses are ignored, and each resume runs a ResetRunnable
 * synchronously on the calling thread.
 */
package com.apptimize;

import android.app.Activity;

/** Follows the activities for the tracker: a started activity becomes the tracked root, and a resumed one is refreshed. */
final class ConfigListener extends ActivityLifecycleListener {
    private final ViewTracker tracker;

    ConfigListener(ViewTracker tracker) {
        // The superclass gets the tracker's event sink.
        super(tracker.eventSink);
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    /** A resumed activity: the tracker applies the results' changes again. */
    @Override
    public void onResumed(Activity activity) {
        new ResetRunnable(tracker).run();
    }
}
