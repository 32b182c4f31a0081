/*
 * Defers queueing: when run, it enqueues the wrapped task on the dispatcher instead of running it
 * directly.
 */
package com.apptimize;

class SchedulerPostRunnable extends BaseTask {
    final ActivityDispatcher dispatcher;
    final BaseTask runnable;

    SchedulerPostRunnable(ActivityDispatcher activityDispatcher, BaseTask baseTask) {
        this.dispatcher = activityDispatcher;
        this.runnable = baseTask;
    }

    @Override
    public void run() {
        this.dispatcher.enqueue(this.runnable);
    }
}
