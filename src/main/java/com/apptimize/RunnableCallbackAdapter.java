/*
 * Adapts a BaseTask to an ActivityCallback: the activity passed to onActivity is ignored, and the
 * task goes to dispatcher.runInside.
 */
package com.apptimize;

import android.app.Activity;

/** Runs a task as a UI callback, inside the dispatcher's dispatch. */
class RunnableCallbackAdapter extends ActivityCallback {
    final ActivityDispatcher dispatcher;
    final BaseTask task;

    RunnableCallbackAdapter(ActivityDispatcher dispatcher, BaseTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    @Override
    void onActivity(Activity activity) {
        dispatcher.runInside(task);
    }
}
