/*
 * Defers an update of one view node until the task runs.
 */
package com.apptimize;

class NodeUpdateRunnable extends BaseTask {
    final NodeUpdater updater;
    final ViewNode node;

    NodeUpdateRunnable(NodeUpdater updater, ViewNode node) {
        this.updater = updater;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.update();
    }
}
