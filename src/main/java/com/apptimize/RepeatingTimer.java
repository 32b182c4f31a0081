/*
 * Runs a task repeatedly on a ScheduledExecutorService, waiting interval milliseconds between
 * runs, and holds at most one pending ScheduledFuture. Every public method is synchronized, and
 * both private helpers are called only from them, so the flags and the future change only under
 * the object's lock. The timer starts paused; start or startImmediately begins scheduling, reset
 * and setInterval reschedule, and cancel is permanent because every mutator returns early once
 * cancelled. The first delay depends on how much time has passed since startTime.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RepeatingTimer {
    private final BaseTask task;
    private final ScheduledExecutorService executor;
    long startTime;
    private ScheduledFuture<?> future;
    private long interval;
    private boolean cancelled;
    private boolean resetPending;
    private boolean paused = true;
    private final Clock clock;

    RepeatingTimer(ScheduledExecutorService executor, BaseTask task, Long startInMillis, Clock clock) {
        this.clock = clock;
        this.task = new TimerRunnable(this, clock, task);
        this.executor = executor;
        if (startInMillis != null) {
            startTime = clock.fromMillis(startInMillis);
        } else {
            startTime = clock.now();
        }
    }

    /**
     * With null, the delay is what remains of the interval since startTime, clamped to
     * 0..interval; with interval 1000, elapsed 300 gives 700 and elapsed 1500 gives 0.
     */
    public synchronized long computeDelay(Long startInMillis) {
        long delay;

        if (startInMillis == null) {
            delay = interval - getElapsed();
        } else {
            delay = startInMillis;
        }

        if (delay < 0) {
            delay = 0;
        }

        if (delay > interval) {
            delay = interval;
        }

        return delay;
    }

    public synchronized long getElapsed() {
        return clock.now() - startTime;
    }

    public synchronized boolean isRunning() {
        return !paused && !cancelled;
    }

    public synchronized void cancel() {
        if (cancelled)
            return;
        cancelPending();
        cancelled = true;
    }

    public synchronized void start() {
        if (cancelled || !paused)
            return;
        cancelPending();
        scheduleNext(null);
        paused = false;
    }

    public synchronized void startImmediately() {
        if (cancelled || !paused)
            return;
        paused = false;
        reset();
    }

    public synchronized void reset() {
        if (cancelled)
            return;
        // While paused, only the flag is set, and the next start consumes it in scheduleNext.
        resetPending = true;
        if (paused)
            return;
        cancelPending();
        scheduleNext(null);
    }

    public synchronized void setInterval(long interval, boolean andTrigger) {
        if (cancelled)
            return;

        boolean intervalChanged = this.interval != interval;
        this.interval = interval;
        if (paused)
            return;

        if (andTrigger) {
            reset();
            if (RuntimeFlags.mode == 0) {
                return;
            }
        }

        if (intervalChanged || future == null) {
            cancelPending();
            scheduleNext(null);
        }
    }

    private void cancelPending() {
        if (future == null)
            return;
        // Passing false lets a run that is already in progress finish instead of interrupting it.
        future.cancel(false);
        future = null;
    }

    private void scheduleNext(Long delay) {
        long realDelay = 0;

        // A pending reset gives delay 0 when RuntimeFlags.mode is 0, so the task runs at once.
        if (resetPending) {
            resetPending = false;

            if (RuntimeFlags.mode != 0) {
                realDelay = computeDelay(delay);
            }
        } else {
            realDelay = computeDelay(delay);
        }

        future = executor.scheduleWithFixedDelay(task, realDelay, interval, TimeUnit.MILLISECONDS);
    }
}
