/*
 * Starts the network client only while it is still in the WAITING state; the check and the start
 * both happen under the client's lock, so code that also locks the client cannot change the state
 * between them.
 */
package com.apptimize;

class ConditionalStartTask extends BaseTask {
    final ApptimizeNetworkClient client;

    ConditionalStartTask(ApptimizeNetworkClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        synchronized (this.client) {
            if (this.client.state == LifecycleState.WAITING) {
                this.client.start();
            }
        }
    }
}
