/*
 * Drops the window's cached root from the tracker and then flushes the tracker.
 */
package com.apptimize;

/** A dialog or popup is gone: forget its root. */
final class ViewUnbindTask extends BaseTask {
    private final ViewTracker tracker;
    private final ViewHandle handle;

    ViewUnbindTask(ViewTracker tracker, ViewHandle handle) {
        this.tracker = tracker;
        this.handle = handle;
    }

    @Override
    public void run() {
        // Removed before the flush, so the flush no longer sees this window.
        tracker.viewCache.remove(handle);
        tracker.flush();
    }
}
