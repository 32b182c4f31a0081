package com.apptimize;

/** One thread's count for ThreadCounter. */
final class CounterState {
    private int count;

    static int _access$100(CounterState state) {
        return state.count;
    }

    static int _access$102(CounterState state, int count) {
        return state.count = count;
    }
}
