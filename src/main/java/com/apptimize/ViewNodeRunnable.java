package com.apptimize;

class ViewNodeRunnable extends BaseTask {
    final ViewNodeHandler handler;
    final ViewNode node;

    ViewNodeRunnable(ViewNodeHandler handler, ViewNode node) {
        this.handler = handler;
        this.node = node;
    }

    @Override
    public void run() {
        this.node.refresh();
    }
}
