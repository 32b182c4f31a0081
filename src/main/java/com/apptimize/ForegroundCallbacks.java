/*
 * Forwards two lifecycle callbacks to one listener method.
 */
package com.apptimize;

import android.app.Activity;

/** Tells the event core's listener each time the app comes to the foreground. */
class ForegroundCallbacks implements ActivityLifecycleCallbacks {
    final ActivityLifecycleListener listener;

    ForegroundCallbacks(ActivityLifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStarted(Activity activity) {
        // Both callbacks call onAppForeground, so the listener must tolerate repeated calls.
        listener.onAppForeground();
    }

    @Override
    public void onResumedFromBackground(Activity activity) {
        listener.onAppForeground();
    }
}
