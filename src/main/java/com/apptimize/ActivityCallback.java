/*
 * Base for work run against an activity: onActivity forwards to onActivityChanged, which does
 * nothing unless a subclass overrides it.
 */
package com.apptimize;

import android.app.Activity;

/** UI work that ActivityDispatcher runs on the main thread for the current activity. */
abstract class ActivityCallback {
    void onActivity(Activity activity) {
        onActivityChanged(activity);
    }

    void onActivityChanged(Activity activity) {
    }
}
