/*
 * Holds the activity now shown, weakly, and a FIFO of callbacks. Every method synchronizes on the
 * queue, so the activity check and the poll in nextFor happen as one step.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/** The activity now shown and the UI callbacks waiting to run against it. */
class ActivityTaskQueue {
    final ActivityDispatcher dispatcher;
    private WeakReference<Activity> current = new WeakReference<>(null);
    private final ArrayDeque<ActivityCallback> callbacks = new ArrayDeque<>();

    ActivityTaskQueue(ActivityDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    synchronized void add(ActivityCallback callback) {
        callbacks.add(callback);
    }

    synchronized Activity getCurrentActivity() {
        return current.get();
    }

    /** The next callback to run against this activity, or null when there is none or it is not current. */
    synchronized ActivityCallback nextFor(Activity activity) {
        // Callbacks wait in the queue while another activity, or none, is current; the match is by
        // identity, not equals.
        return activity == current.get() ? callbacks.poll() : null;
    }

    /** The activity has become the one shown. */
    synchronized void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /** The activity is no longer shown. */
    synchronized void clearCurrentActivity(Activity activity) {
        // A late clear for an activity that has already been replaced leaves the newer current
        // activity in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
