/*
 * Calls the dispatcher's dispatch method each time the task runs and does no other work.
 */
package com.apptimize;

class DispatcherRunTask extends BaseTask {
    final Dispatcher dispatcher;

    DispatcherRunTask(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        this.dispatcher.dispatch();
    }
}
