/*
 * When the tracker's dispatcher supplies an activity, this task looks up the state of the shown
 * window's view, pushes that activity's current view bindings to the event sink, and then attaches
 * listeners to the view.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/** A dialog or popup was shown: track its root view over the current activity. */
final class ViewBindTask extends BaseTask {
    private final ViewTracker tracker;
    private final ViewHandle handle;
    private final View view;

    ViewBindTask(ViewTracker tracker, ViewHandle handle, View view) {
        this.tracker = tracker;
        this.handle = handle;
        this.view = view;
    }

    @Override
    public void run() {
        tracker.dispatcher.processCallback(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                // The state is fetched before the bindings update, and the listeners are attached
                // last, using that same state object.
                ActivityState state = tracker.getViewState(activity, handle, view);
                tracker.eventSink.updateState(tracker.getViewBindings(activity, handle));
                tracker.attachListeners(state, view);
            }
        });
    }
}
