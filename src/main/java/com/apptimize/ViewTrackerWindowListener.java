/*
 * Forwards window shown and gone notices straight to the tracker's bindView and unbindView, with
 * no filtering or state of its own.
 */
package com.apptimize;

import android.view.View;

class ViewTrackerWindowListener implements WindowListener
{
    final ViewTracker tracker;
    
    ViewTrackerWindowListener(final ViewTracker tracker) {
        this.tracker = tracker;
    }
    
    @Override
    public void onWindowShown(final ViewHandle viewHandle, final View view) {
        this.tracker.bindView(viewHandle, view);
    }
    
    @Override
    public void onWindowGone(final ViewHandle viewHandle) {
        this.tracker.unbindView(viewHandle);
    }
}
