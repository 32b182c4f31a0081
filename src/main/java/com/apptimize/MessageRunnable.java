/*
 * Defers applying one JSON message: when run, it hands the message to the view tracker reached
 * through the session callbacks.
 */
package com.apptimize;

import org.json.JSONObject;

class MessageRunnable extends BaseTask {
    final SessionCallbacks sessionCallbacks;
    final JSONObject message;

    MessageRunnable(SessionCallbacks sessionCallbacks, JSONObject message) {
        this.sessionCallbacks = sessionCallbacks;
        this.message = message;
    }

    @Override
    public void run() {
        this.sessionCallbacks.viewTracker.applyJson(this.message);
    }
}
