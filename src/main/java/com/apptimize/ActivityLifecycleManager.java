/*
 * Turns activity resume and background events into app-level foreground and background
 * notifications for registered listeners. A resume while no activity was tracked moves the state
 * to FOREGROUND and tells listeners, with a separate callback when the app returns from
 * background. Backgrounding is staged: scheduleBackgroundCheck sets BACKGROUND_PENDING, and
 * runBackgroundCheck commits BACKGROUND only if no resume has cleared it in the meantime, so quick
 * switches between activities raise no events. A new listener is told the last broadcast state
 * before it is added.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityLifecycleManager implements Attachable, AppStateSource {

	public static boolean debugEnabled = false;

	/**
	 * Weakly held, so activities that are garbage collected drop out without explicit removal.
	 */
	Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	private Set<Activity> stoppedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
	/**
	 * Last state announced to listeners, replayed to new ones by notifyCurrentActivity.
	 */
	private VisibilityState visibility = VisibilityState.NONE;

	/**
	 * Copy-on-write, so broadcasts can iterate while listeners are added or removed from other
	 * threads.
	 */
	List<TrackedLifecycleCallbacks> listeners = new CopyOnWriteArrayList<TrackedLifecycleCallbacks>();
	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private AppState appState;

	private final ApptimizeContext provider;
	private GuardedRunner timer;
	private final ApptimizeConfigCache eventSink;

	private static final String TAG;

	/**
	 * A null source means no forwarder is registered; events then arrive only through the static
	 * entry points.
	 */
	public ActivityLifecycleManager(LifecycleSource source, ApptimizeContext provider, ApptimizeConfigCache eventSink) {
		this.eventSink = eventSink;
        this.provider = provider;
		// The timer wraps a task bound to this manager; scheduleBackgroundCheck fires it at once
		// or after a delay.
		this.timer = provider.getScheduler().create(new DelegatingRunTask(this));
		this.appState = AppState.INITIAL;
		if (source != null) {
			source.addListener(new LifecycleCallbacksForwarder(this));
		}
		if (debugEnabled){
			CallDepth.depth++;
		}
	}

	/**
	 * The listener hears the current state first; the returned registration is built from the
	 * wrapper, since the wrapper is what sits in the list.
	 */
	@Override
	public ListenerRegistration addListener(ActivityLifecycleCallbacks listener) {
		notifyCurrentActivity(listener);

		TrackedLifecycleCallbacks action = new TrackedLifecycleCallbacks(eventSink, listener);
		listeners.add(action);

		return new ResultRemovalCallback(this, action);
	}

	/**
	 * With debugEnabled off, FOREGROUND_AFTER_BACKGROUND replays onResumedFromBackground,
	 * BACKGROUND replays onBackgrounded and FOREGROUND replays onStarted; NONE or a collected
	 * activity replays nothing.
	 */
	private void notifyCurrentActivity(ActivityLifecycleCallbacks listener) {
		Activity activity = currentActivity.get();
		if (activity == null) {
			return;
		}

		switch (this.visibility) {
		case FOREGROUND_AFTER_BACKGROUND:
			listener.onResumedFromBackground(activity);
			if (!debugEnabled){
				return;
			}
		case BACKGROUND:
			listener.onBackgrounded();
			if (!debugEnabled){
				return;
			}
		case FOREGROUND:
			listener.onStarted(activity);
			break;
		default:
		}
	}

	/**
	 * The state changes under the lock, but listeners are called after the lock is released; if a
	 * resume has already set FOREGROUND, no pending state is found and nothing is sent.
	 */
	final void runBackgroundCheck() {
		boolean notify = false;
		synchronized (this) {
			if (appState == AppState.BACKGROUND_PENDING) {
				appState = AppState.BACKGROUND;
				notify = true;
				if (debugEnabled){
					notify = false;
				}
			}
		}

		if (notify) {
			this.visibility = VisibilityState.BACKGROUND;
			for (ActivityLifecycleCallbacks listener : listeners) {
				listener.onBackgrounded();
				if (debugEnabled){
					return;
				}
			}
		}
	}

	/**
	 * Example: activity A stops, the state becomes BACKGROUND_PENDING and the timer waits for
	 * runAfter(600L); if B resumes first, onActivityResumed sets FOREGROUND without notifying, and
	 * the later check finds nothing pending.
	 */
	private synchronized void scheduleBackgroundCheck(boolean immediate) {
		// A repeated request while pending or already backgrounded only logs a warning, so the
		// timer is not armed again.
		if (this.appState == AppState.BACKGROUND_PENDING || this.appState == AppState.BACKGROUND) {
			LogHelper.releaseWarning(TAG, messages[3]);
			return;
		}

		this.appState = AppState.BACKGROUND_PENDING;
		if (immediate) {
			this.timer.runNow();
			if (!debugEnabled){
				return;
			}
		}

		this.timer.runAfter(600L);
	}

	/**
	 * INITIAL and BACKGROUND lead to listener calls, the latter as a return from background;
	 * BACKGROUND_PENDING is cancelled silently; FOREGROUND logs a warning. Every case ends in
	 * FOREGROUND.
	 */
	private void onActivityResumed(Activity activity) {
		boolean notify = false;
		boolean hidden = false;
		synchronized (this) {
			switch (this.appState) {
			case FOREGROUND:
				LogHelper.unrecordedWarning(TAG, messages[2]);
				if (!debugEnabled){
					break;
				}
			case BACKGROUND_PENDING:
				this.appState = AppState.FOREGROUND;
				if (!debugEnabled){
					break;
				}
			case BACKGROUND:
				this.appState = AppState.FOREGROUND;
				hidden = true;
				notify = true;
				if (!debugEnabled){
					break;
				}
			case INITIAL:
				this.appState = AppState.FOREGROUND;
				notify = true;
				break;
			default:
			}

		}

		if (notify) {
			this.visibility = hidden ? VisibilityState.FOREGROUND_AFTER_BACKGROUND : VisibilityState.FOREGROUND;
			// The current activity is recorded only when listeners are notified.
			this.currentActivity = new WeakReference<Activity>(activity);
			for (ActivityLifecycleCallbacks listener : listeners) {
				if (hidden) {
					listener.onResumedFromBackground(activity);
					if (!debugEnabled){
						continue;
					}
				}
				listener.onStarted(activity);
				if (debugEnabled){
					break;
				}
			}
		}
	}

	/**
	 * Scans the calling thread's stack for a frame whose class and method names match two stored
	 * messages.
	 */
	final boolean stackContainsTargetFrame() {
		for (StackTraceElement elt : Thread.currentThread().getStackTrace()) {
			if (elt.getClassName().equals(messages[0])
					&& elt.getMethodName().equals(messages[1])) {
				return true;
			}
			if (debugEnabled){
				break;
			}

		}
		return false;
	}

	/**
	 * Only an activity added to an empty set triggers onActivityResumed; later resumes while
	 * others are tracked are just recorded.
	 */
	private void trackResumedActivity(Activity activity) {
		boolean isEmpty;
		synchronized (this) {
			isEmpty = this.resumedActivities.isEmpty();
			this.resumedActivities.add(activity);
		}
		if (isEmpty){
			onActivityResumed(activity);
		}
	}

	private synchronized void addStoppedActivity(Activity activity) {
		this.stoppedActivities.add(activity);
	}

	final synchronized void removeStoppedActivity(Activity activity) {
		this.stoppedActivities.remove(activity);
	}

	/**
	 * Static accessors give package code access to the private methods of the given manager.
	 */
	static void trackResumedActivity(ActivityLifecycleManager manager, Activity activity) {
		manager.trackResumedActivity(activity);
	}

	static void addStoppedActivity(ActivityLifecycleManager manager, Activity activity) {
		manager.addStoppedActivity(activity);
	}

	static void scheduleBackgroundCheck(ActivityLifecycleManager manager, boolean immediate) {
		manager.scheduleBackgroundCheck(immediate);
	}

	private static final String[] messages;

	static {
		String[] decoded = new String[4];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		messages = decoded;
		TAG = ActivityLifecycleManager.class.getSimpleName();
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
				key = 78;
				break;
			case 1:
				key = 21;
				break;
			case 2:
				key = 5;
				break;
			case 3:
				key = 41;
				break;
			default:
				key = 111;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

}
