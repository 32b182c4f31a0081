/*
 * Adapts a BaseTask to Runnable; running the wrapper hands the task to ThreadPoster under
 * ActivityFilter.TAG instead of running it here.
 */
package com.apptimize;

final class RunnableWrapper implements Runnable {
    final BaseTask runnable;

    RunnableWrapper(BaseTask runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        ThreadPoster.post(ActivityFilter.TAG, this.runnable);
    }
}
