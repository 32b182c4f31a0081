/*
 * Clears the poll owner's pending task reference and then asks that owner to refresh, with both
 * steps done while holding this task's own lock.
 */
package com.apptimize;

class ClearAndRefreshTask extends BaseTask {
    final PollTask poll;

    ClearAndRefreshTask(PollTask poll) {
        this.poll = poll;
    }

    @Override
    public void run() {
        synchronized (this) {
            this.poll.owner.pendingTask = null;
            this.poll.owner.refresh();
        }
    }
}
