/*
 * Posts an AdapterRefreshRunnable for the node to the view's queue, but only when the first
 * visible position differs from the last one seen.
 */
package com.apptimize;

import android.view.ViewTreeObserver;
import android.widget.AdapterView;

/** The list scrolled to another first item: re-index its items. */
final class AdapterRefresher implements ViewTreeObserver.OnScrollChangedListener {
    private final AdapterView<?> view;
    private final AdapterViewNode node;
    /**
     * -1 matches no position, so the first scroll event always posts.
     */
    private int first = -1;

    AdapterRefresher(AdapterView<?> view, AdapterViewNode node) {
        this.view = view;
        this.node = node;
    }

    @Override
    public void onScrollChanged() {
        int now = view.getFirstVisiblePosition();
        if (now != first) {
            first = now;
            view.post(new AdapterRefreshRunnable(this, node));
        }
    }
}
