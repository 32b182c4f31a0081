/*
 * One mutable count, reached through static methods; setCount returns the value it stored.
 */
package com.apptimize;

/** One thread's count for ThreadCounter. */
final class CounterState {
    private int count;

    static int getCount(CounterState state) {
        return state.count;
    }

    static int setCount(CounterState state, int count) {
        return state.count = count;
    }
}
