/*
 * Callback contract with one method per dashboard command. Most receive the command's JSON
 * payload, while onFinish and onStop receive none.
 */
package com.apptimize;

import org.json.JSONObject;

/** Hears the dashboard's visual-editor commands that ConfigSource receives. */
interface Listener {
    void onReport(JSONObject payload);

    void onReset(JSONObject payload);

    void onFinish();

    void onDispatch(JSONObject payload);

    void onPauseRequested(JSONObject payload);

    void onMessage(JSONObject payload);

    void onHostUpdate(JSONObject payload);

    void onStop();
}
