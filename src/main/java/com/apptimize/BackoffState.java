/*
 * All methods lock the instance. nextDelay starts from base if it is positive, else from the
 * configured delay, and doubles once per failure while still under the limit, then caps the result
 * at the limit. For example, delay 1000, limit 8000 and 5 failures give 1000, 2000, 4000, 8000,
 * and the loop stops there, so the result is 8000.
 */
package com.apptimize;

/** Backoff of the event upload: the delay doubles with each failed attempt, up to a limit. */
class BackoffState {
    private int failures;
    private long delay;
    private long limit = Long.MAX_VALUE;

    synchronized void reset() {
        failures = 0;
    }

    synchronized void update(long delay, long limit) {
        this.delay = delay;
        this.limit = limit;
    }

    synchronized void succeeded() {
        failures = 0;
    }

    synchronized void failed() {
        failures++;
    }

    synchronized long nextDelay(long base) {
        // A zero base with a zero configured delay stays 0, because doubling zero changes nothing.
        long next = base > 0 ? base : delay;
        for (int i = 0; i < failures && next < limit; i++) {
            next *= 2;
        }
        return Math.min(next, limit);
    }
}
