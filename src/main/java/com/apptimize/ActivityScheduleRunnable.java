/*
 * Two-step deferral: running this task posts, under the dispatcher's tag, an
 * ExpectedActivityRunnable that holds a reference back to this object.
 */
package com.apptimize;

import android.app.Activity;

class ActivityScheduleRunnable extends BaseTask {
    final ActivityDispatcher dispatcher;
    final Activity expectedActivity;

    ActivityScheduleRunnable(ActivityDispatcher activityDispatcher, Activity activity) {
        this.dispatcher = activityDispatcher;
        this.expectedActivity = activity;
    }

    @Override
    public void run() {
        // The posted task reads dispatcher and expectedActivity from this instance.
        ThreadPoster.post(ActivityDispatcher.TAG, new ExpectedActivityRunnable(this));
    }

}
