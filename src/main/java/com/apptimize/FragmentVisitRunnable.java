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
        this.viewTracker.fragmentObserver.onFragment(this.fragment);
        Boolean bool = this.viewTracker.fragmentVisibility.get(this.fragment);
        if (!this.viewTracker.filterFragments || (bool != null && bool.booleanValue())) {
            this.viewTracker.attachNode(this.viewTracker.createFragmentNode(this.fragment, this.root, this.pageAdapterPosition), this.root);
            if (ViewTracker.controlFlag == 0) {
                return;
            }
        }
        this.viewTracker.detachFragment(this.fragment, this.pageAdapterPosition);
        this.viewTracker.attachNode(null, this.root);
    }
}
