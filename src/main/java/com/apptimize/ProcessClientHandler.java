/*
 * Receives the hub's messages on the looper it is given and runs each one as a HandlerMessageTask
 * under ApptimizeContext.runSafely. dispatchDefault lets that task fall back to Handler's own
 * handleMessage.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** This process's handler for what the process hub sends: each message runs as a HandlerMessageTask. */
class ProcessClientHandler extends Handler {
    static final String TAG = ProcessClientHandler.class.getSimpleName();
    final ProcessClient owner;

    ProcessClientHandler(ProcessClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        ApptimizeContext.runSafely(TAG, new HandlerMessageTask(this, msg));
    }

    static void dispatchDefault(ProcessClientHandler handler, Message msg) {
        handler.handleDefault(msg);
    }

    private void handleDefault(Message msg) {
        // The base Handler.handleMessage does nothing, so this default path drops the message.
        super.handleMessage(msg);
    }
}
