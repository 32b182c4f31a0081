/*
 * On each activity change, updates the tracker's event sink and reattaches listeners to the
 * activity's root view. A tracked activity disables dispatch and sends its activity state, and the
 * method stops there when ViewTracker.sessionDepth is 0. In every other case it runs the path
 * below, which re-enables dispatch, sends the activity bindings and attaches listeners with no
 * activity state.
 */
package com.apptimize;

import android.app.Activity;

class LifecycleCallbacks extends ActivityCallback {

    final ViewTracker tracker;

    LifecycleCallbacks(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityChanged(Activity activity) {
        if (tracker.shouldTrack(activity)) {
            FeatureFlags.disableDispatch();
            tracker.eventSink.updateState(tracker.getActivityState(activity).getState());
            tracker.attachListeners(tracker.getActivityState(activity), ViewUtils.getRootView(activity));
            if (ViewTracker.sessionDepth == 0) {
                return;
            }
        }

        FeatureFlags.enableDispatch();
        tracker.eventSink.updateState(tracker.getActivityBindings(activity));
        tracker.attachListeners(null, ViewUtils.getRootView(activity));
    }

}
