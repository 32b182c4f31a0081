/*
 * Given the current activity, uses the owner's scheduler to post an ActivityHandleRunnable for the
 * owner's tracker and that activity to the window's decor view.
 */
package com.apptimize;

import android.app.Activity;

/** On the main thread with the current activity: its screenshot is taken after its pending layout and draw. */
class ScheduledStartTask extends ActivityCallback {
    final ScheduleStartRunnable owner;

    ScheduledStartTask(ScheduleStartRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onActivity(Activity activity) {
        owner.scheduler.postToView(activity.getWindow().getDecorView(), new ActivityHandleRunnable(owner.tracker, activity));
    }
}
