/*
 * Forwards every global layout pass of a view tree to the tracker's reporting helper and keeps no
 * state of its own.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final ViewTracker tracker;
	
	GlobalLayoutListener(ViewTracker viewTracker) {
		tracker = viewTracker;
	}

	@Override
	public void onGlobalLayout() {
		tracker.reportingHelper.onLayout();
	}
}
