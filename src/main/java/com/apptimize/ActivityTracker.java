package com.apptimize;

/** Follows the activity shown, for the dashboard's screenshots. */
class ActivityTracker {
    volatile int activityChanges;
    volatile int foregrounds;

    void onForeground() {
        foregrounds++;
    }

    void onActivityChanged() {
        activityChanges++;
    }
}
