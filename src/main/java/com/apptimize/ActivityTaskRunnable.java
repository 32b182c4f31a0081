/*
 * Runs one activity callback against the activity fixed at construction, bracketing the call with
 * begin and end on StreamHolder.current when it is set.
 */
package com.apptimize;

import android.app.Activity;

class ActivityTaskRunnable extends BaseTask {
    final ActivityCallback taskToRun;
    final ActivityDispatcher dispatcher;
    final Activity expectedActivity;

    ActivityTaskRunnable(ActivityDispatcher activityDispatcher, ActivityCallback activityCallback, Activity activity) {
        this.dispatcher = activityDispatcher;
        this.taskToRun = activityCallback;
        this.expectedActivity = activity;
    }

    @Override
    public void run() {
        try {
            if (StreamHolder.current != null) {
                StreamHolder.current.begin(this.taskToRun);
            }
            this.taskToRun.onActivity(this.expectedActivity);
        } finally {
            if (StreamHolder.current != null) {
                StreamHolder.current.end();
            }
        }
    }
}
