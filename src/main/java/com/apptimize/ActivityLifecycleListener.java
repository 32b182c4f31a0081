/*
 * Forwards app-foreground and activity start and pause callbacks to a shared EventSink, and each
 * callback returns at once while the sink's disabled flag is set. On foreground it updates the
 * activity tracker, then the notifier, then the sink's own handler, in that order.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleListener implements ActivityLifecycleCallbacks {

    final EventSink sink;


    ActivityLifecycleListener(EventSink sink) {
        this.sink = sink;
    }

    @Override
    public void onAppForeground() {
        if (sink.disabled.get()) {
            return;
        }
        sink.activityTracker.onForeground();
        sink.foregroundNotifier.notifyForeground();
        sink.handleForeground();
    }


    @Override
    public void onActivityStarted(Activity activity) {
        if (sink.disabled.get()) {
            return;
        }
        sink.activityTracker.onActivityChanged();

        // With explicitActivitiesOnly false every started activity fires the trigger; when it is
        // true only activities ActivityFilter accepts do, though the tracker above is updated
        // either way.
        if(!sink.explicitActivitiesOnly || ActivityFilter.isExplicitlyEnabled(activity)){
            sink.trigger(TriggerType.ACTIVITY_START);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (sink.disabled.get()) {
            return;
        }
        sink.activityTracker.onActivityChanged();
    }
}
