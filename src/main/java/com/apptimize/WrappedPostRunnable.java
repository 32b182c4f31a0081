package com.apptimize;

class WrappedPostRunnable extends BaseTask {
    final BaseTask runnable;
    final TaskRunner runner;

    WrappedPostRunnable(TaskRunner runner, BaseTask runnable) {
        this.runner = runner;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ThreadPoster.post(TaskRunner.TAG, new DeferredRunnable(this));
    }
}
