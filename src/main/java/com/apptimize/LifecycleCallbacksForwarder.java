/*
 * Turns per-activity lifecycle callbacks into ActivityLifecycleManager bookkeeping. A resumed
 * activity leaves the stopped set and is tracked as resumed, a stopped one is added to that set,
 * and a destroyed one is removed from it. When the last resumed activity pauses, a background
 * check is scheduled.
 */
package com.apptimize;

import android.app.Activity;

/** Feeds ActivityLifecycleManager with each activity's resume, pause, stop and destroy. */
class LifecycleCallbacksForwarder extends ActivityLifecycleListener {
    final ActivityLifecycleManager manager;

    LifecycleCallbacksForwarder(ActivityLifecycleManager manager) {
        super(null);
        this.manager = manager;
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onResumed(Activity activity) {
        manager.removeStoppedActivity(activity);
        ActivityLifecycleManager.trackResumedActivity(manager, activity);
    }

    @Override
    public void onPaused(Activity activity) {
        boolean last;
        synchronized (manager) {
            // The removal and the empty check run under the manager's lock, so two pauses cannot
            // both see themselves as last. Because of &&, an activity that was not tracked never
            // counts as last.
            last = manager.resumedActivities.remove(activity) && manager.resumedActivities.isEmpty();
        }
        if (last) {
            ActivityLifecycleManager.scheduleBackgroundCheck(manager, manager.stackContainsTargetFrame());
        }
    }

    @Override
    public void onStopped(Activity activity) {
        ActivityLifecycleManager.addStoppedActivity(manager, activity);
    }

    @Override
    public void onDestroyed(Activity activity) {
        manager.removeStoppedActivity(activity);
    }
}
