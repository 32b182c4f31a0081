/*
 * Defers a refresh of one adapter view node until the task is run.
 */
package com.apptimize;

class AdapterViewRunnable extends BaseTask {
    final AdapterViewHandler handler;
    final AdapterViewNode adapterViewNode;

    AdapterViewRunnable(AdapterViewHandler handler, AdapterViewNode adapterViewNode) {
        this.handler = handler;
        this.adapterViewNode = adapterViewNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
