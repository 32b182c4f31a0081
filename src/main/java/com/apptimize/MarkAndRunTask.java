/*
 * Marks the runner as fired under its lock, then runs the wrapped task outside that lock, so the
 * task's own work does not hold the lock.
 */
package com.apptimize;

class MarkAndRunTask extends BaseTask {
    final GuardedRunner runner;

    MarkAndRunTask(GuardedRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        synchronized (this.runner.lock) {
            this.runner.fired = true;
        }
        this.runner.task.run();
    }
}
