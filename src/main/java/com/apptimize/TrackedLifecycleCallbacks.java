/*
 * Delegates each of the three callbacks to the wrapped listener unchanged, on the calling thread,
 * with no filtering.
 */
package com.apptimize;

import android.app.Activity;

/** A listener as ActivityLifecycleManager holds it: it hands on the app-state callbacks. */
class TrackedLifecycleCallbacks implements ActivityLifecycleCallbacks {
    final ApptimizeConfigCache cache;
    final ActivityLifecycleCallbacks listener;

    TrackedLifecycleCallbacks(ApptimizeConfigCache cache, ActivityLifecycleCallbacks listener) {
        this.cache = cache;
        this.listener = listener;
    }

    @Override
    public void onStarted(Activity activity) {
        listener.onStarted(activity);
    }

    @Override
    public void onResumedFromBackground(Activity activity) {
        listener.onResumedFromBackground(activity);
    }

    @Override
    public void onBackgrounded() {
        listener.onBackgrounded();
    }
}
