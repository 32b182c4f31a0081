/*
 * Implemented by ViewTrackerWindowListener, which hands both calls to the tracker.
 */
package com.apptimize;

import android.view.View;

/** Told when a popup or dialog window is shown (with its root view) and when it is gone. */
interface WindowListener {
    void onWindowShown(ViewHandle handle, View root);

    void onWindowGone(ViewHandle handle);
}
