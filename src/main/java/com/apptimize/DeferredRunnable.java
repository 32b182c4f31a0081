/*
 * Task that, when run, has the outer WrappedPostRunnable's runner run the wrapped runnable through
 * runInside.
 */
package com.apptimize;

/** The body of a task posted to a view: it runs inside the dispatcher. */
class DeferredRunnable extends BaseTask {
    final WrappedPostRunnable outer;

    DeferredRunnable(WrappedPostRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.runner.runInside(outer.runnable);
    }
}
