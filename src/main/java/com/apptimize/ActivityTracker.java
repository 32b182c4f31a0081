/*
 * Counts foregrounds and activity changes. While a reporting helper is active, each one becomes
 * screenshot work on the helper's dispatcher. A screenshot is the decor view drawn into a bitmap;
 * a window with zero size schedules a retry instead. captureScreenshot chooses the view hierarchy
 * and queues the upload on the SDK dispatcher, and buildScreenshotMessage compresses the bitmap
 * with the shared ImageCompressor.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Follows the activity shown and, once a dashboard session asks for reports, sends the dashboard
 * screenshots of that activity with its view hierarchy: the whole frame first, then the region that changed.
 */
class ActivityTracker {
    private static final String TAG = ActivityTracker.class.getSimpleName();
    volatile int activityChanges;
    volatile int foregrounds;
    /**
     * Replaced, with screenshotCount reset to 0, when captureScreenshot is called with restart.
     */
    private ImageCompressor compressor = new ImageCompressor();
    final RetryScheduler retryScheduler = new RetryScheduler(this);
    /**
     * Null until start is called; refresh does nothing until then, and also while the helper is
     * not active.
     */
    private volatile ReportingHelper helper;
    volatile Object session;
    volatile int screenshotCount;

    void onForeground() {
        foregrounds++;
        refresh();
    }

    void onActivityChanged() {
        activityChanges++;
        refresh();
    }

    /** The dashboard asks for reports: a new sequence of screenshots starts with the activity shown. */
    void start(ReportingHelper helper, Object session) {
        this.helper = helper;
        this.session = session;
        new SchedulerStartRunnable(this, helper.dispatcher).run();
    }

    /** While the dashboard session reports, a screenshot of what changed once the activity has drawn. */
    void refresh() {
        ReportingHelper current = helper;
        if (current != null && current.active) {
            new ScheduleStartRunnable(this, current.dispatcher).run();
        }
    }

    static void trackActivity(ActivityTracker tracker, Activity activity) {
        Bitmap bitmap = tracker.draw(activity);
        if (bitmap != null) {
            new ScreenshotRunnable(tracker, activity, bitmap).run();
        }
    }

    void handleActivity(Activity activity) {
        Bitmap bitmap = draw(activity);
        if (bitmap != null) {
            captureScreenshot(activity, bitmap, null, false);
        }
    }

    private Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Before layout the window has zero size, and Bitmap.createBitmap rejects a zero width or
        // height. So a retry is scheduled for 200 ms later, and null tells callers to skip this
        // capture.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            retryScheduler.retryAfter(200L);
            return null;
        }
        // ARGB_8888 takes four bytes per pixel, so a 1080×1920 frame is 8,294,400 bytes before
        // compression.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** On the main thread inside the activity dispatcher; the upload runs on the SDK thread. */
    void captureScreenshot(Activity activity, Bitmap bitmap, JSONArray viewHierarchy, boolean restart) {
        if (restart) {
            screenshotCount = 0;
            compressor = new ImageCompressor();
        }
        // A hierarchy passed in is used as it is; otherwise it is built now, on this thread, from
        // the activity.
        JSONArray views = viewHierarchy != null ? viewHierarchy : helper.tracker.buildActivityJson(activity);
        Apptimize.core.getDispatcher().enqueue(new ScreenshotUploadRunnable(this, bitmap, views));
    }

    /** The message for screenshot number {@code number}, or null when nothing changed since the last one. */
    JSONObject buildScreenshotMessage(Bitmap bitmap, Object session, int number, JSONArray viewHierarchy) throws ScreenshotException {
        CompressedImage image = compressor.compressWithCrop(bitmap);
        if (image == null) {
            return null;
        }
        byte[] jpeg = image.jpegData.toByteArray();
        // An empty encoding is raised as an error rather than sent.
        if (jpeg.length == 0) {
            throw new ScreenshotException(TAG);
        }
        try {
            // The region goes out as [left, top, right, bottom], next to the scale and the Base64
            // JPEG written without line breaks.
            return new JSONObject()
                    .put("session", session)
                    .put("screenshot", number)
                    .put("scale", image.scale)
                    .put("region", new JSONArray().put(image.region.left).put(image.region.top).put(image.region.right).put(image.region.bottom))
                    .put("jpeg", Base64.encodeToString(jpeg, Base64.NO_WRAP))
                    .put("views", viewHierarchy);
        } catch (JSONException e) {
            // JSON failures are rethrown as ScreenshotException, so callers catch a single
            // exception type.
            throw new ScreenshotException(e.getMessage());
        }
    }

    void sendMessage(JSONObject message) {
        helper.send(message);
    }
}
