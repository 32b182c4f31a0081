/*
 * When run, it gives the dispatcher a ScheduledStartTask that points back to this task and so can
 * reach both the tracker and the dispatcher.
 */
package com.apptimize;

class ScheduleStartRunnable extends BaseTask {
    final ActivityTracker tracker;
    final ActivityDispatcher scheduler;

    ScheduleStartRunnable(ActivityTracker activityTracker, ActivityDispatcher activityDispatcher) {
        this.tracker = activityTracker;
        this.scheduler = activityDispatcher;
    }

    @Override
    public void run() {
        this.scheduler.processCallback(new ScheduledStartTask(this));
    }
}
