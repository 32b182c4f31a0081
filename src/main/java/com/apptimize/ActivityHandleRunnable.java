/*
 * Defers a single call: when run, it passes the activity captured at construction to the tracker's
 * handleActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityHandleRunnable extends BaseTask {
    final ActivityTracker tracker;
    final Activity activity;

    ActivityHandleRunnable(ActivityTracker activityTracker, Activity activity) {
        this.tracker = activityTracker;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.tracker.handleActivity(this.activity);
    }
}
