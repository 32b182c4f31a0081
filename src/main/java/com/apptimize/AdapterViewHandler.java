/*
 * Observes an adapter. Each data change posts an AdapterViewRunnable for the node onto the view's
 * queue instead of running it inside the notification.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.view.View;

/** The adapter's data changed: re-index the list's items after the next layout. */
final class AdapterViewHandler extends DataSetObserver {
    private final AdapterViewNode node;
    private final View view;

    AdapterViewHandler(AdapterViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.post(new AdapterViewRunnable(this, node));
    }
}
