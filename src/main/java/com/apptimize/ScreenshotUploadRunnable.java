/*
 * Builds and sends one screenshot message that carries the next sequence number, then stores that
 * number on the tracker.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotUploadRunnable extends BaseTask {
    final Bitmap shotBitmap;
    final ActivityTracker tracker;
    final JSONArray viewHierarchy;

    ScreenshotUploadRunnable(ActivityTracker activityTracker, Bitmap bitmap, JSONArray viewHierarchy) {
        this.tracker = activityTracker;
        this.shotBitmap = bitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            // The count is stored only after sendMessage returns, so a null message or a
            // ScreenshotException leaves it unchanged; for example, count 4 sends number 5 and
            // stays 4 until a send succeeds.
            int i = this.tracker.screenshotCount + 1;
            JSONObject message = this.tracker.buildScreenshotMessage(this.shotBitmap, this.tracker.session, i, this.viewHierarchy);
            if (message == null) {
                return;
            }
            this.tracker.sendMessage(message);
            this.tracker.screenshotCount = i;
        } catch (ScreenshotException e) {
            // On a screenshot failure, the tracker's retry scheduler is asked to retry after 200.
            this.tracker.retryScheduler.retryAfter(200L);
        }
    }
}
