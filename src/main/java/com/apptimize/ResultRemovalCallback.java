package com.apptimize;

class ResultRemovalCallback implements ReleaseListener {
    final ActivityLifecycleManager manager;
    final LifecycleResult result;

    ResultRemovalCallback(ActivityLifecycleManager activityLifecycleManager, LifecycleResult result) {
        this.manager = activityLifecycleManager;
        this.result = result;
    }

    @Override
    public void onRelease() {
        this.manager.activeResults.remove(this.result);
    }
}
