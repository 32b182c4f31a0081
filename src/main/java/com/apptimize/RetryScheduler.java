/*
 * Posts tracker.refresh to a handler on the main looper, so after the delay the refresh runs on
 * the UI thread whichever thread called retryAfter.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;

/** Asks the activity tracker again for a screenshot after a delay, when the frame was not ready. */
class RetryScheduler {
    final ActivityTracker tracker;
    private final Handler handler = new Handler(Looper.getMainLooper());

    RetryScheduler(ActivityTracker tracker) {
        this.tracker = tracker;
    }

    void retryAfter(long millis) {
        handler.postDelayed(tracker::refresh, millis);
    }
}
