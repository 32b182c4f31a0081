/*
 * Reacts when a tracked view is attached to a window. Detaching does nothing.
 */
package com.apptimize;

import android.view.View;

/** A tracked view attached to a window again: re-read its children. */
final class ViewNodeHandler implements View.OnAttachStateChangeListener {
    private final ViewNode node;

    ViewNodeHandler(ViewNode node) {
        this.node = node;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Posting to the view's queue defers the ViewNodeRunnable until after this callback
        // returns, so the node is not touched during the attach itself.
        v.post(new ViewNodeRunnable(this, node));
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
}
