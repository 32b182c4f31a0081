/*
 * Keeps the SDK's live runtime values for other components to read and write: the current results,
 * the shown screen's state and the bindings gathered from it. setCurrent publishes a result and
 * then runs every registered listener on the calling thread. updateState grows the bindings list,
 * and the two removal methods shrink it. Both lists are copy-on-write, so they can be iterated
 * while another thread adds to them.
 */
package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK's runtime: whether it is off, the activity tracker, the app's listeners and the sync that a foreground refreshes. */
class EventSink {
    final AtomicBoolean disabled;
    final ActivityTracker activityTracker;
    final ForegroundNotifier foregroundNotifier;
    final boolean explicitActivitiesOnly;
    final Scheduler scheduler;
    /**
     * Volatile, so a value written by setCurrent or updateState on one thread is seen by readers
     * on others.
     */
    volatile Object current;
    volatile Object state;
    /**
     * Grows only through updateState and shrinks through removeBindings or releaseBindings;
     * duplicates are kept.
     */
    final List<Object> bindings = new CopyOnWriteArrayList<>();
    final List<Runnable> resultListeners = new CopyOnWriteArrayList<>();

    EventSink(AtomicBoolean disabled, ActivityTracker activityTracker, ForegroundNotifier foregroundNotifier, boolean explicitActivitiesOnly, Scheduler scheduler) {
        this.disabled = disabled;
        this.activityTracker = activityTracker;
        this.foregroundNotifier = foregroundNotifier;
        this.explicitActivitiesOnly = explicitActivitiesOnly;
        this.scheduler = scheduler;
    }

    /** No part of the SDK evaluates experiments by trigger: nothing takes it on. */
    void trigger(TriggerType type) {
    }

    /** The app came to the foreground: the metadata is fetched now, as if the sync timer had ticked. */
    void handleForeground() {
        scheduler.trigger();
    }

    /** Told after each new result. */
    void addListener(Runnable listener) {
        resultListeners.add(listener);
    }

    /**
     * The result is stored before listeners run, so a listener that calls getCurrent sees it. A
     * listener added during this loop is not run this time, because copy-on-write iteration walks
     * a snapshot.
     */
    void setCurrent(Object result) {
        current = result;
        for (Runnable listener : resultListeners) {
            listener.run();
        }
    }

    /** The current results, or null before the first. */
    Object getCurrent() {
        return current;
    }

    /** The screen now shown: its state, or the list of its bindings. */
    void updateState(Object shown) {
        state = shown;
        // Only a List adds bindings; any other state just replaces the stored state.
        if (shown instanceof List) {
            bindings.addAll((List<?>) shown);
        }
    }

    void removeBindings(List<?> gone) {
        bindings.removeAll(gone);
    }

    void releaseBindings(List<?> released) {
        bindings.removeAll(released);
    }
}
