/*
 * Dispatches a Message received by a ProcessClientHandler to its owner by code. Code 2 delivers
 * it, 3 processes it and 1 refreshes the owner. Codes 4 and 5 tell the owner's listener about
 * start and stop. Code 6 marks the owner disabled and turns off the library globally. Any other
 * code goes to the handler's default dispatch.
 */
package com.apptimize;

import android.os.Message;

class HandlerMessageTask extends BaseTask {
    final Message msg;
    final ProcessClientHandler handler;

    HandlerMessageTask(ProcessClientHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Read once per run, so every case in this switch sees the same mode.
        int flowMode = MethodTarget.flowMode;
        // While flowMode is non-zero each case falls through into the next one.
        switch (this.msg.what) {
            case 2:
                this.handler.owner.deliverMessage(this.msg);
                if (flowMode == 0) {
                    return;
                }
            case 3:
                this.handler.owner.processMessage(this.msg);
                if (flowMode == 0) {
                    return;
                }
            case 1:
                this.handler.owner.refresh();
                if (flowMode == 0) {
                    return;
                }
            case 4:
                // A null listener ends the run here, so with fall-through active codes 4 and 5
                // also skip every later case, including the disable step.
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onStarted();
                if (flowMode == 0) {
                    return;
                }
            case 5:
                if (this.handler.owner.listener == null) {
                    return;
                }
                this.handler.owner.listener.onStopped();
                if (flowMode == 0) {
                    return;
                }
            case 6:
                // The owner's flag is set before the global disable call.
                this.handler.owner.disabled = true;
                Apptimize.disable();
                if (flowMode == 0) {
                    return;
                }
                // Reached only with fall-through active, so code 6, and each code that flows into
                // it, ends with the default dispatch as well.
                ProcessClientHandler.dispatchDefault(this.handler, this.msg);
                return;
            default:
                ProcessClientHandler.dispatchDefault(this.handler, this.msg);
                return;
        }
    }
}
