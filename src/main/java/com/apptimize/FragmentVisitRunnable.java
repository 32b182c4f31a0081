/*
 * Handles a visit to a fragment's view. It first releases the fragment in the tracker, then either
 * attaches listeners using the fragment's state, or pushes its bindings to the event sink and
 * attaches listeners without a state.
 */
package com.apptimize;

import android.view.View;

class FragmentVisitRunnable extends BaseTask {
    final View root;
    final Object fragment;
    final Integer pageAdapterPosition;
    final ViewTracker viewTracker;

    FragmentVisitRunnable(ViewTracker viewTracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.viewTracker = viewTracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        this.viewTracker.releaseObject(this.fragment);
        Boolean active = this.viewTracker.activeStates.get(this.fragment);
        // The stateful path runs when filtering is off or the fragment is marked active; a missing
        // entry counts as inactive. When sessionDepth is not zero, control falls through, so
        // bindings are pushed as well.
        if (!this.viewTracker.filterEnabled || (active != null && active.booleanValue())) {
            this.viewTracker.attachListeners(this.viewTracker.getObjectState(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (ViewTracker.sessionDepth == 0) {
                return;
            }
        }
        this.viewTracker.eventSink.updateState(this.viewTracker.getObjectBindings(this.fragment, this.pageAdapterPosition));
        this.viewTracker.attachListeners(null, this.root);
    }
}
