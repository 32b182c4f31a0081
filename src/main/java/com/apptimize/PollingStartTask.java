/*
 * Calls start on the task's poller when run; the poller decides whether anything actually starts.
 */
package com.apptimize;

/** Starts a PollingTask's timer. */
class PollingStartTask extends BaseTask {
    final PollingTask task;

    PollingStartTask(PollingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.poller.start();
    }
}
