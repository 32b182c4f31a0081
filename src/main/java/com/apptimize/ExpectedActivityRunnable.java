/*
 * Second step of ActivityScheduleRunnable: it drains the dispatcher's queue for the expected
 * activity, reading both values from the task that created it.
 */
package com.apptimize;

class ExpectedActivityRunnable extends BaseTask {
    final ActivityScheduleRunnable scheduleRunnable;

    ExpectedActivityRunnable(ActivityScheduleRunnable activityScheduleRunnable) {
        this.scheduleRunnable = activityScheduleRunnable;
    }

    @Override
    public void run() {
        ActivityDispatcher.drainQueue(this.scheduleRunnable.dispatcher, this.scheduleRunnable.expectedActivity);
    }
}
