/*
 * Running this task does not call the wrapped task directly; it posts a DeferredRunnable built
 * around this wrapper through ThreadPoster, under the dispatcher's tag.
 */
package com.apptimize;

class WrappedPostRunnable extends BaseTask {
    final BaseTask runnable;
    final ActivityDispatcher runner;

    WrappedPostRunnable(ActivityDispatcher runner, BaseTask runnable) {
        this.runner = runner;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ThreadPoster.post(ActivityDispatcher.TAG, new DeferredRunnable(this));
    }
}
