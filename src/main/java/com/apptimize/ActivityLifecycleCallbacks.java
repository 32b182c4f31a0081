/*
 * Every callback defaults to nothing, so a listener overrides only what it needs. Three defaults
 * forward to another hook: onStarted to onActivityStarted, onResumedFromBackground to
 * onAppForeground, and onPaused to onActivityPaused.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Callbacks for the app's state (from ActivityLifecycleManager: started, resumed from background,
 * backgrounded) and for each activity (from ActivityLifecycleTracker); each one defaults to nothing.
 */
interface ActivityLifecycleCallbacks {
    default void onStarted(Activity activity) {
        onActivityStarted(activity);
    }

    default void onResumedFromBackground(Activity activity) {
        // The activity argument is dropped here, so overriding onAppForeground alone still hears
        // every return from background.
        onAppForeground();
    }

    default void onBackgrounded() {
    }

    default void onAppForeground() {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onCreated(Activity activity) {
    }

    default void onResumed(Activity activity) {
    }

    default void onPaused(Activity activity) {
        onActivityPaused(activity);
    }

    default void onStopped(Activity activity) {
    }

    default void onSaveInstanceState(Activity activity) {
    }

    default void onDestroyed(Activity activity) {
    }
}
