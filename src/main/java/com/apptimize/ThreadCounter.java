package com.apptimize;

public class ThreadCounter {

	private ThreadLocal<CounterState> threadCounter = new CounterStateThreadLocal(this);

	public void increment() {
		CounterState counter = threadCounter.get();
		CounterState._access$102(counter, CounterState._access$100(counter) + 1);
	}

	public void decrement() {
		CounterState counter = threadCounter.get();
		CounterState._access$102(counter, CounterState._access$100(counter) - 1);
	}

	public int getCount() {
		CounterState counter = threadCounter.get();
		return CounterState._access$100(counter);
	}
}
