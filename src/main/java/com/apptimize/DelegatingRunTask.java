/*
 * Runs the lifecycle manager's background check when this task is executed and does nothing else
 * itself.
 */
package com.apptimize;

class DelegatingRunTask extends BaseTask {
    final ActivityLifecycleManager manager;

    DelegatingRunTask(ActivityLifecycleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.runBackgroundCheck();
    }
}
