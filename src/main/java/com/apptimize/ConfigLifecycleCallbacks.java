/*
 * Forwards app-state changes to ConfigSource.setActive: starting an activity and resuming from the
 * background both pass false, and going to the background passes true.
 */
package com.apptimize;

import android.app.Activity;

/** ConfigSource's app-state listener: the dashboard link is held while the app is in the foreground. */
class ConfigLifecycleCallbacks implements ActivityLifecycleCallbacks {
    final ConfigSource source;

    ConfigLifecycleCallbacks(ConfigSource source) {
        this.source = source;
    }

    @Override
    public void onStarted(Activity activity) {
        source.setActive(false);
    }

    @Override
    public void onResumedFromBackground(Activity activity) {
        source.setActive(false);
    }

    @Override
    public void onBackgrounded() {
        source.setActive(true);
    }
}
