/*
 * Routes a Message received by a ProcessHubHandler to its owner by code. Code 2 handles it, 1
 * processes it, 3 sends it with the flag true and 4 updates from it. Code 5 releases it and 6
 * resets the owner. Any other code goes to the handler's default dispatch.
 */
package com.apptimize;

import android.os.Message;

class MessageSwitchTask extends BaseTask {
    final Message msg;
    final ProcessHubHandler handler;

    MessageSwitchTask(ProcessHubHandler handler, Message msg) {
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // Read once per run. With fall-through active, code 2 runs every owner method from
        // handleMessage down to reset, then the default dispatch.
        int flowMode = MethodTarget.flowMode;
        // While flowMode is non-zero each case falls through into the next one.
        switch (this.msg.what) {
            case 2:
                this.handler.owner.handleMessage(this.msg);
                if (flowMode == 0) {
                    return;
                }
            case 1:
                this.handler.owner.processMessage(this.msg);
                if (flowMode == 0) {
                    return;
                }
            case 3:
                this.handler.owner.sendMessage(this.msg, true);
                if (flowMode == 0) {
                    return;
                }
            case 4:
                this.handler.owner.updateFromMessage(this.msg);
                if (flowMode == 0) {
                    return;
                }
            case 5:
                this.handler.owner.releaseMessage(this.msg);
                if (flowMode == 0) {
                    return;
                }
            case 6:
                this.handler.owner.reset();
                if (flowMode == 0) {
                    return;
                }
                // Reached only with fall-through active, so code 6, and each code that flows into
                // it, also ends with the default dispatch.
                ProcessHubHandler.dispatchDefault(this.handler, this.msg);
                return;
            default:
                ProcessHubHandler.dispatchDefault(this.handler, this.msg);
                return;
        }
    }
}
