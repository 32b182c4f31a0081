/*
 * Adapts the activity callback so each reported activity is handed to the owner's tracker through
 * ActivityTracker.trackActivity.
 */
package com.apptimize;

import android.app.Activity;

class ActivityForwarder extends ActivityCallback {
    final SchedulerStartRunnable owner;

    ActivityForwarder(SchedulerStartRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity) {
        ActivityTracker.trackActivity(this.owner.tracker, activity);
    }
}
