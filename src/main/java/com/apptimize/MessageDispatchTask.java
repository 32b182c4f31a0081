/*
 * Delivers a captured Message to its handler's handleMessage when the task runs, on whichever
 * thread executes the task.
 */
package com.apptimize;

import android.os.Message;

class MessageDispatchTask extends BaseTask {
    final IdMessageHandler handler;
    final Message msg;

    MessageDispatchTask(IdMessageHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        this.handler.handleMessage(this.msg);
    }
}
