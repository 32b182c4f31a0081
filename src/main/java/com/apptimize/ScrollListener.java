/*
 * Treats a scroll of the view tree as a layout change and passes it to the tracker's reporting
 * helper.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

/** A scrolled root: the dashboard's picture is out of date. */
final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    private final ViewTracker tracker;

    ScrollListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.reportingHelper.onLayout();
    }
}
