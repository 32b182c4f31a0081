/*
 * Runs on the Timer's thread and only posts a ConditionalStartTask for the client to the client's
 * shared handler, where the start check happens.
 */
package com.apptimize;

import java.util.TimerTask;

class ReconnectTimerTask extends TimerTask
{
    final ApptimizeNetworkClient client;
    
    ReconnectTimerTask(final ApptimizeNetworkClient client) {
        this.client = client;
    }
    
    @Override
    public void run() {
        ApptimizeNetworkClient.handler.post(new ConditionalStartTask(this.client));
    }
}
