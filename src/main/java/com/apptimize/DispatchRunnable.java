/*
 * Task that passes a dashboard JSON payload to the session's ViewTracker.applyJson, on whichever
 * thread runs it.
 */
package com.apptimize;

import org.json.JSONObject;

/** Applies a JSON payload from the dashboard session to the view tracker on its dispatcher. */
class DispatchRunnable extends BaseTask {
    final SessionCallbacks sessionCallbacks;
    final JSONObject payload;

    DispatchRunnable(SessionCallbacks sessionCallbacks, JSONObject payload) {
        this.sessionCallbacks = sessionCallbacks;
        this.payload = payload;
    }

    @Override
    public void run() {
        sessionCallbacks.viewTracker.applyJson(payload);
    }
}
