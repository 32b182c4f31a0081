/*
 * Layout listener that, on any layout change, posts a NodeRunnable for the held node to the view's
 * message queue to run later.
 */
package com.apptimize;

import android.view.View;

/** A tracked list laid out again: re-read its items. */
final class NodeHandler implements View.OnLayoutChangeListener {
    private final ViewNode node;

    NodeHandler(ViewNode node) {
        this.node = node;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        v.post(new NodeRunnable(this, node));
    }
}
