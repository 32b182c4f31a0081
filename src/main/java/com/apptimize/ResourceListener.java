/*
 * onPage queues a task on the parent tracker's dispatcher. The task looks up the fragment's object
 * state for the view and position and runs a FragmentNodeRunnable with it.
 */
package com.apptimize;

import android.view.View;

/** Hears that a pager shows a fragment at a position, and adds that page step to the fragment's root. */
final class ResourceListener {
    final ViewTracker parent;

    ResourceListener(ViewTracker parent) {
        this.parent = parent;
    }

    void onPage(final Object fragment, final View view, final int position) {
        parent.dispatcher.runSafely(new BaseTask() {
            @Override
            public void run() {
                // run is called directly, not posted, so the lookup and the runnable happen within
                // one dispatched task.
                new FragmentNodeRunnable(ResourceListener.this, fragment, position, parent.getObjectState(fragment, view, position)).run();
            }
        });
    }
}
