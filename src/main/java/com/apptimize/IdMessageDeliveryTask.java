/*
 * Defers one Message to IdMessageHandler.handleMessage for its handler, so the message is handled
 * whenever the task runs.
 */
package com.apptimize;

import android.os.Message;

class IdMessageDeliveryTask extends BaseTask {
    final Message msg;
    final IdMessageHandler handler;

    IdMessageDeliveryTask(IdMessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        IdMessageHandler.handleMessage(this.handler, this.msg);
    }
}
