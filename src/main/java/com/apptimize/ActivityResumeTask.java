/*
 * Replays lifecycle callbacks for one activity on the wrapper: run reports the activity as created
 * with no saved state, then as resumed, in that order.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeTask extends BaseTask {
    final LifecycleDispatcher wrapper;
    final Activity activity;
    final ActivityLifecycleTracker tracker;

    ActivityResumeTask(ActivityLifecycleTracker tracker, LifecycleDispatcher wrapper, Activity activity) {
        this.tracker = tracker;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        this.wrapper.onActivityCreated(this.activity, null);
        this.wrapper.onActivityResumed(this.activity);
    }
}
