/*
 * Fans out each Application activity lifecycle callback to the listeners on the owning
 * ActivityLifecycleTracker, calling the matching listener method in list order. The tracker's list
 * is read again on every callback, so listeners added later get later events. When
 * ActivityLifecycleManager.debugEnabled is set, each callback stops after the first listener.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Iterator;

class LifecycleDispatcher implements Application.ActivityLifecycleCallbacks {

    /**
     * Passed in before the tracker's constructor body finishes. That is enough because the
     * tracker's listeners list is set by its field initializer, which runs before the constructor
     * body.
     */
    final ActivityLifecycleTracker tracker;

    LifecycleDispatcher(ActivityLifecycleTracker trackerEarly) {
        tracker = trackerEarly;
    }

    /**
     * savedInstanceState is not forwarded; listeners receive only the activity.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        boolean dbg = ActivityLifecycleManager.debugEnabled;
        // A fresh iterator over the CopyOnWriteArrayList snapshot is taken here, so a listener
        // added during this dispatch is not called until the next event.
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ActivityLifecycleListener listener = (ActivityLifecycleListener) iterator.next();
            // A listener that throws stops the remaining listeners, and the exception propagates
            // to the framework's caller.
            listener.onCreated(activity);
            if (dbg) {
                break;
            }
        }
    }

    public void onActivityStarted(Activity activity) {
        boolean dbg = ActivityLifecycleManager.debugEnabled;
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ActivityLifecycleListener listener = (ActivityLifecycleListener) iterator.next();
            listener.onStarted(activity);
            if (dbg) {
                break;
            }
        }
    }

    public void onActivityResumed(Activity activity) {
        boolean dbg = ActivityLifecycleManager.debugEnabled;
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ActivityLifecycleListener listener = (ActivityLifecycleListener) iterator.next();
            listener.onResumed(activity);
            if (dbg) {
                break;
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        boolean dbg = ActivityLifecycleManager.debugEnabled;
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ActivityLifecycleListener listener = (ActivityLifecycleListener) iterator.next();
            listener.onPaused(activity);
            if (dbg) {
                break;
            }
        }
    }

    public void onActivityStopped(Activity activity) {
        boolean dbg = ActivityLifecycleManager.debugEnabled;
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ActivityLifecycleListener listener = (ActivityLifecycleListener) iterator.next();
            listener.onStopped(activity);
            if (dbg) {
                break;
            }
        }
    }

    /**
     * outState is not forwarded, so listeners cannot write to the saved bundle from here.
     */
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        boolean dbg = ActivityLifecycleManager.debugEnabled;
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ActivityLifecycleListener listener = (ActivityLifecycleListener) iterator.next();
            listener.onSaveInstanceState(activity);
            if (dbg) {
                break;
            }
        }
    }

    /**
     * Listeners stay registered after an activity is destroyed; nothing is removed here.
     */
    public void onActivityDestroyed(Activity activity) {
        boolean dbg = ActivityLifecycleManager.debugEnabled;
        Iterator iterator = tracker.listeners.iterator();
        while (iterator.hasNext()) {
            ActivityLifecycleListener listener = (ActivityLifecycleListener) iterator.next();
            listener.onDestroyed(activity);
            if (dbg) {
                break;
            }
        }
    }
}
