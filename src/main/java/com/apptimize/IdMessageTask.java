/*
 * Wraps a handler and a Message; running the task passes both to IdMessageHandler.handleMessage.
 */
package com.apptimize;

import android.os.Message;

class IdMessageTask extends BaseTask {
    final Message msg;
    final IdMessageHandler handler;

    IdMessageTask(IdMessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        IdMessageHandler.handleMessage(this.handler, this.msg);
    }
}
