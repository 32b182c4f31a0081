/*
 * Uses the scheduler's pendingTask as a guard: the first tick that finds it empty sets it and runs
 * a ClearAndRefreshTask on the background executor, and other ticks return.
 */
package com.apptimize;

/** One tick of the periodic sync: while the SDK is on, queues a refresh of its scheduler unless one is already queued. */
class PollTask extends BaseTask {
    final Scheduler owner;

    PollTask(Scheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.context.getConfig().isEnabled()) {
            return;
        }
        BaseTask task;
        // Testing and setting pendingTask under the scheduler's lock means two ticks can't both
        // queue a refresh; execute is called after the lock is released.
        synchronized (owner) {
            if (owner.pendingTask != null) {
                return;
            }
            task = owner.pendingTask = new ClearAndRefreshTask(this);
        }
        SdkExecutors.background.execute(task);
    }
}
