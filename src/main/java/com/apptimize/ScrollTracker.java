/*
 * Hooks an AdapterRefresher onto an AdapterView's tree observer, so the view's wrapper is
 * refreshed on every scroll.
 */
package com.apptimize;

import android.view.ViewTreeObserver;
import android.widget.AdapterView;

/** Re-indexes tracked lists when they scroll. */
final class ScrollTracker {
    private final ViewWrapperFactory factory;
    private final ApptimizeContext context;

    ScrollTracker(ViewWrapperFactory factory, ApptimizeContext context) {
        this.factory = factory;
        this.context = context;
    }

    void track(AdapterView<?> view, AdapterViewWrapper wrapper) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        // With no observer the view is left untracked, and no error is raised.
        if (observer != null) {
            observer.addOnScrollChangedListener(new AdapterRefresher(view, wrapper));
        }
    }
}
