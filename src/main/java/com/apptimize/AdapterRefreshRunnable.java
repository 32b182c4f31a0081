/*
 * Defers a refresh of one adapter view node until the task is run.
 */
package com.apptimize;

class AdapterRefreshRunnable extends BaseTask {
    final AdapterRefresher refresher;
    final AdapterViewNode adapterViewNode;

    AdapterRefreshRunnable(AdapterRefresher refresher, AdapterViewNode adapterViewNode) {
        this.refresher = refresher;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
