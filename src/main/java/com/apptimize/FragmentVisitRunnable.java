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
        ViewTracker.accessReleaseObject(this.viewTracker, this.fragment);
        Boolean bool = this.viewTracker.activeStates.get(this.fragment);
        if (!this.viewTracker.filterEnabled || (bool != null && bool.booleanValue())) {
            ViewTracker.accessAttachListeners(this.viewTracker, this.viewTracker.getObjectState(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (ViewTracker.sessionDepth == 0) {
                return;
            }
        }
        this.viewTracker.eventSink.updateState(ViewTracker.accessGetObjectBindings(this.viewTracker, this.fragment, this.pageAdapterPosition));
        ViewTracker.accessAttachListeners(this.viewTracker, null, this.root);
    }
}
