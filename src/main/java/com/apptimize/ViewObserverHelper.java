/*
 * Logs each goal event at debug level, then records it through the tracker's recorder.
 */
package com.apptimize;

/** Records the goal events that views fire with the tracker's event recorder. */
class ViewObserverHelper {
    private static final String TAG = ViewObserverHelper.class.getSimpleName();
    private final ViewTracker tracker;

    ViewObserverHelper(ViewTracker tracker) {
        this.tracker = tracker;
    }

    void post(String event) {
        LogHelper.logDebug(TAG, event);
        EventBuilder<?> builder = MapPropertyEvent.newBuilder();
        // The event name also serves as the event's key, so two posts of the same name share a
        // key.
        tracker.recorder.record(builder.setEventName(event).setKey(new EventKey(event)));
    }
}
