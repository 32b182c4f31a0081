/*
 * Runs callbacks against the current Android activity on the UI thread, and tracks which thread is
 * dispatching so that nested requests can run inline. A callback requested while the caller's
 * thread is not dispatching goes into the activity task queue. A runnable posted through
 * runOnUiThread then drains the queue for the activity captured at posting time. runInside and
 * drainQueue both save and restore the running thread and the dispatching flag, so nesting puts
 * the outer state back. The check methods throw IllegalStateException when that state does not
 * match the caller.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public class ActivityDispatcher {
	static final String TAG;

	private final ActivityTaskQueue activityStack = new ActivityTaskQueue(this);
	private final PendingTaskQueue pendingQueue = new PendingTaskQueue(QueueConfig.DEFAULT);

	/**
	 * Thread currently inside runInside or drainQueue, or null; processCallback and
	 * assertOnMainThread compare it with the caller's thread.
	 */
	Thread runningThread = null;
	private boolean dispatching = false;
	private Activity currentActivity = null;
	private static final String[] messages;

	static {
		String[] decoded = new String[8];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		decoded[6] = decode("");
		decoded[7] = decode("");
		messages = decoded;
		TAG = ActivityDispatcher.class.getSimpleName();
	}

	// Strings are stored XOR-obfuscated with a five-value key cycle.
	private static String decode(String encoded) {
		if (encoded.length() == 0) return "";
		char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			int key;
			switch (index % 5) {
			case 0:
				key = 20;
				break;
			case 1:
				key = 87;
				break;
			case 2:
				key = 112;
				break;
			case 3:
				key = 81;
				break;
			default:
				key = 14;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Scheduling again once the new activity is set lets callbacks queued while no activity was
	 * known get drained.
	 */
	public void setCurrentActivity(Activity activity) {
		activityStack.setCurrentActivity(activity);
		scheduleOnUi();
	}

	public void clearCurrentActivity(Activity activity) {
		activityStack.clearCurrentActivity(activity);
	}

	/**
	 * On the main thread the action runs at once through runInside; the post to the view happens
	 * only off the main thread or while the session depth is nonzero.
	 */
	public void dispatchToView(View view, BaseTask action) {
		if (ActivityFilter.isMainThread()) {
			runInside(action);
			if (ViewTracker.sessionDepth == 0){
				return;
			}
		}

		view.post(wrapRunnable(action));
	}

	public void postToView(View view, BaseTask action) {
		BaseTask wrapper = wrapRunnable(action);
		view.post(wrapper);
	}

	private BaseTask wrapRunnable(BaseTask action) {
		return new WrappedPostRunnable(this, action);
	}

	/**
	 * The previous thread and flag are restored in finally, so a nested call leaves the outer
	 * dispatch state intact even when the action throws.
	 */
	public synchronized void runInside(BaseTask action) {
		Thread previousThread = runningThread;
		runningThread = Thread.currentThread();
		boolean wasDispatching = dispatching;
		dispatching = true;
		try {
			ThreadPoster.runGuarded(TAG, action);
		} finally {
			runningThread = previousThread;
			dispatching = wasDispatching;
		}
	}

	public void runWhenResumed(BaseTask action) {
		enqueue(new SchedulerPostRunnable(this, action));
	}

	public void runSafely(BaseTask action) {
		processCallback(new RunnableCallbackAdapter(this, action));
	}

	/**
	 * Inside a dispatch on the same thread, the callback runs right away with the current
	 * activity, bracketed by monitor begin and end; otherwise it is queued and a drain is
	 * scheduled.
	 */
	public void processCallback(ActivityCallback callback) {
		if (dispatching && runningThread == Thread.currentThread()){
			try {
				if (StreamHolder.monitor != null) {
					StreamHolder.monitor.begin(callback);
				}
				callback.onActivity(activityStack.getCurrentActivity());
			} finally {
				if (StreamHolder.monitor != null) {
					StreamHolder.monitor.end();
				}
			}
			if (ViewTracker.sessionDepth == 0){
				return;
			}
		}

		activityStack.add(callback);
		scheduleOnUi();
	}

	private void scheduleOnUi() {
		final Activity activity = activityStack.getCurrentActivity();
		// With no current activity the callbacks stay queued until setCurrentActivity schedules
		// again.
		if (activity == null) {
			LogHelper.logWarning(TAG, messages[7]);
			return;
		}

		activity.runOnUiThread(new ActivityScheduleRunnable(this, activity));
	}

	/**
	 * Runs queued callbacks for the given activity until nextFor returns null; when the session
	 * depth read on entry is nonzero, it stops after one callback.
	 */
	private synchronized void drainQueue(Activity activity) {
		int depth = ViewTracker.sessionDepth;
		// A drain posted for an activity that is no longer current is dropped.
		if (activityStack.getCurrentActivity() != activity) {
			LogHelper.logDebug(TAG, messages[0]);
			return;
		}

		Thread previousThread = runningThread;
		runningThread = Thread.currentThread();
		boolean wasDispatching = dispatching;
		dispatching = true;
		Activity previousActivity = currentActivity;
		currentActivity = activity;
		try {
			ActivityCallback next = activityStack.nextFor(activity);
			while (next != null) {
				ThreadPoster.runGuarded(TAG, new ActivityTaskRunnable(this, next, activity));
				next = activityStack.nextFor(activity);
				if (depth != 0){
					break;
				}
			}
		} finally {
			runningThread = previousThread;
			dispatching = wasDispatching;
			currentActivity = previousActivity;
		}
	}

	public void enqueue(BaseTask action) {
		pendingQueue.add(action);
	}

	/**
	 * Checks that the caller is the thread recorded by runInside or drainQueue, and does so only
	 * when strict checks are on.
	 */
	public void assertOnMainThread() {
		if (!CachedSettings.strictChecks) {
			return;
		}

		if (runningThread != Thread.currentThread()) {
			LogHelper.releaseError(TAG, messages[4]);
			throw new IllegalStateException(messages[3]);
		}
	}

	public void checkCurrentActivity(Activity expected) {
		if (activityStack.getCurrentActivity() != expected) {
			LogHelper.releaseError(TAG, messages[6]);
			throw new IllegalStateException(messages[5]);
		}
	}

	public void checkDispatching() {
		assertOnMainThread();
		if (!dispatching) {
			LogHelper.releaseError(TAG, messages[2]);
			throw new IllegalStateException(messages[1]);
		}
	}

	/**
	 * Package-level entry point to the private drainQueue for code outside this class.
	 */
	static void drainQueue(ActivityDispatcher dispatcher, Activity activity) {
		dispatcher.drainQueue(activity);
	}
}
