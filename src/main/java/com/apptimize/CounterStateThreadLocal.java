/*
 * ThreadLocal that creates a fresh CounterState, with count 0, the first time each thread asks.
 */
package com.apptimize;

/** Gives each thread its own CounterState, starting at zero. */
final class CounterStateThreadLocal extends ThreadLocal<CounterState> {
    final ThreadCounter owner;

    CounterStateThreadLocal(ThreadCounter owner) {
        this.owner = owner;
    }

    @Override
    protected CounterState initialValue() {
        return new CounterState();
    }
}
