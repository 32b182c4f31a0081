/*
 * Runs every incoming message as a MessageSwitchTask under Environment.runSafely with the hub's
 * tag. dispatchDefault gives package code a way back to Handler's own handleMessage, which the
 * override otherwise hides.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The hub's handler: each message from another process runs as a MessageSwitchTask on the hub's looper. */
class ProcessHubHandler extends Handler {
    final ProcessHub owner;

    ProcessHubHandler(ProcessHub owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Environment.runSafely(ProcessHub.TAG, new MessageSwitchTask(this, msg));
    }

    static void dispatchDefault(ProcessHubHandler handler, Message msg) {
        handler.handleDefault(msg);
    }

    /**
     * Only this class can call super.handleMessage, so this private wrapper exists for
     * dispatchDefault to reach it.
     */
    private void handleDefault(Message msg) {
        super.handleMessage(msg);
    }
}
