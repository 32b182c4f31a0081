/*
 * Defers a screenshot capture: when run, it passes the activity and bitmap to the tracker, with
 * null as the third argument and true as the last.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

class ScreenshotRunnable extends BaseTask {
    final ActivityTracker tracker;
    final Activity activity;
    final Bitmap shotBitmap;

    ScreenshotRunnable(ActivityTracker activityTracker, Activity activity, Bitmap bitmap) {
        this.tracker = activityTracker;
        this.activity = activity;
        this.shotBitmap = bitmap;
    }

    @Override
    public void run() {
        this.tracker.captureScreenshot(this.activity, this.shotBitmap, null, true);
    }
}
