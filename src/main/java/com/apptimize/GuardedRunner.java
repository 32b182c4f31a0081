/*
 * Debounces one task. Each scheduleIn cancels the pending timer and starts a new one, and when
 * that timer expires it enqueues a MarkAndRunTask for this runner on the dispatcher.
 */
package com.apptimize;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Runs one task on an SDK thread after a delay; arming it again moves the run, cancel drops it. */
class GuardedRunner {
    final Object lock = new Object();
    boolean fired;
    final BaseTask task;
    private final Dispatcher dispatcher;
    private ScheduledFuture<?> pending;

    GuardedRunner(Dispatcher dispatcher, BaseTask task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    void scheduleIn(long millis) {
        synchronized (lock) {
            // cancel takes the same lock again, which Java monitors allow; fired is cleared for
            // every new arming.
            cancel();
            fired = false;
            pending = SdkExecutors.scheduler.schedule(() -> dispatcher.enqueue(new MarkAndRunTask(this)), millis, TimeUnit.MILLISECONDS);
        }
    }

    void runAfter(long millis) {
        scheduleIn(millis);
    }

    void runNow() {
        scheduleIn(0);
    }

    void cancel() {
        synchronized (lock) {
            if (pending != null) {
                // false lets a timer callback that is already running finish; once it has enqueued
                // the task, cancelling does not withdraw it from the dispatcher.
                pending.cancel(false);
                pending = null;
            }
        }
    }
}
