/*
 * Integer counter kept separately per thread through a ThreadLocal. Each thread's increments and
 * decrements change only its own count, which starts from whatever the thread-local's initializer
 * supplies.
 */
package com.apptimize;

public class ThreadCounter {

	private ThreadLocal<CounterState> threadCounter = new CounterStateThreadLocal(this);

	public void increment() {
		CounterState counter = threadCounter.get();
		CounterState.setCount(counter, CounterState.getCount(counter) + 1);
	}

	public void decrement() {
		CounterState counter = threadCounter.get();
		CounterState.setCount(counter, CounterState.getCount(counter) - 1);
	}

	public int getCount() {
		CounterState counter = threadCounter.get();
		return CounterState.getCount(counter);
	}
}
