/*
 * Defers one dispatch call on a view node until the task is run.
 */
package com.apptimize;

class NodeDispatchRunnable extends BaseTask {
    final NodeDispatcher nodeDispatcher;
    final ViewNode node;

    NodeDispatchRunnable(NodeDispatcher nodeDispatcher, ViewNode node) {
        this.nodeDispatcher = nodeDispatcher;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.dispatch();
    }
}
