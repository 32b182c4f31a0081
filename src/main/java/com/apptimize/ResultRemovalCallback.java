/*
 * Registration handle: releasing it removes the stored lifecycle callbacks object from the
 * manager's listeners collection.
 */
package com.apptimize;

class ResultRemovalCallback implements ListenerRegistration {
    final ActivityLifecycleManager manager;
    final TrackedLifecycleCallbacks result;

    ResultRemovalCallback(ActivityLifecycleManager activityLifecycleManager, TrackedLifecycleCallbacks result) {
        this.manager = activityLifecycleManager;
        this.result = result;
    }

    @Override
    public void onRelease() {
        this.manager.listeners.remove(this.result);
    }
}
