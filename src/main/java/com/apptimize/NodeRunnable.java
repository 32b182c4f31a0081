/*
 * Defers a refresh of one view node until the task runs.
 */
package com.apptimize;

class NodeRunnable extends BaseTask {
    final NodeHandler handler;
    final ViewNode node;

    NodeRunnable(NodeHandler handler, ViewNode node) {
        this.handler = handler;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
