package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

/**
 * The SDK's runtime: whether it is off, the activity tracker, the app's listeners, and where
 * triggers and foregrounds go (the experiment and config parts set those at setup).
 */
class EventSink {
    final AtomicBoolean disabled;
    final ActivityTracker activityTracker;
    final ForegroundNotifier foregroundNotifier;
    final boolean explicitActivitiesOnly;
    volatile Consumer<TriggerType> onTrigger;
    volatile Runnable onForeground;
    volatile Object current;
    volatile Object state;
    final List<Object> bindings = new CopyOnWriteArrayList<>();
    final List<Runnable> resultListeners = new CopyOnWriteArrayList<>();

    EventSink(AtomicBoolean disabled, ActivityTracker activityTracker, ForegroundNotifier foregroundNotifier, boolean explicitActivitiesOnly) {
        this.disabled = disabled;
        this.activityTracker = activityTracker;
        this.foregroundNotifier = foregroundNotifier;
        this.explicitActivitiesOnly = explicitActivitiesOnly;
    }

    void trigger(TriggerType type) {
        Consumer<TriggerType> handler = onTrigger;
        if (handler != null) {
            handler.accept(type);
        }
    }

    void handleForeground() {
        Runnable handler = onForeground;
        if (handler != null) {
            handler.run();
        }
    }

    /** Told after each new result. */
    void addListener(Runnable listener) {
        resultListeners.add(listener);
    }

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
