/*
 * When run, it passes the dispatcher an ActivityForwarder that points back to this task and so can
 * reach both the tracker and the dispatcher.
 */
package com.apptimize;

class SchedulerStartRunnable extends BaseTask {
    final ActivityTracker tracker;
    final ActivityDispatcher scheduler;

    SchedulerStartRunnable(ActivityTracker activityTracker, ActivityDispatcher activityDispatcher) {
        this.tracker = activityTracker;
        this.scheduler = activityDispatcher;
    }

    @Override
    public void run() {
        this.scheduler.processCallback(new ActivityForwarder(this));
    }
}
