package com.apptimize;

/** Posts the goal events that views fire to the tracker's goal sink. */
class ViewObserverHelper {
    private static final String TAG = ViewObserverHelper.class.getSimpleName();
    private final ViewTracker tracker;

    ViewObserverHelper(ViewTracker tracker) {
        this.tracker = tracker;
    }

    void post(String event) {
        LogHelper.logDebug(TAG, event);
        if (tracker.goalSink != null) {
            tracker.goalSink.accept(event);
        }
    }
}
