/*
 * Each run stamps timer.startTime from the injected clock before the task starts, so readers see
 * the start of the current run.
 */
package com.apptimize;

/** One run of a RepeatingTimer's task: notes when it ran, then runs it. */
class TimerRunnable extends BaseTask {
    final RepeatingTimer timer;
    final Clock clock;
    final BaseTask task;

    TimerRunnable(RepeatingTimer timer, Clock clock, BaseTask task) {
        this.timer = timer;
        this.clock = clock;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (timer) {
            timer.startTime = clock.now();
        }
        // The task runs after the lock is released, so a slow task never holds the timer's lock.
        task.run();
    }
}
