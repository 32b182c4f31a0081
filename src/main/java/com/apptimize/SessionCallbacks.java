/*
 * Adapts Listener callbacks onto a ViewTracker. Report, reset, finish and stop go to its reporting
 * helper. Dispatch and message payloads are wrapped in runnables that carry this object and are
 * handed to its dispatcher. Host updates go to its host, and both pause requests and stop call
 * onPause.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Forwards listener callbacks to the owning ViewTracker.
 */
class SessionCallbacks implements Listener {
    final ViewTracker viewTracker;

    SessionCallbacks(ViewTracker viewTracker) {
        this.viewTracker = viewTracker;
    }

    @Override
    public void onReport(JSONObject payload) {
        viewTracker.reportingHelper.report(payload);
    }

    @Override
    public void onReset(JSONObject payload) {
        // The payload is ignored because reset takes no arguments.
        viewTracker.reportingHelper.reset();
    }

    @Override
    public void onFinish() {
        viewTracker.reportingHelper.finish();
    }

    @Override
    public void onDispatch(JSONObject payload) {
        // Dispatch uses runInside, while messages further down use runSafely. The two callbacks
        // reach the dispatcher through different entry points.
        viewTracker.dispatcher.runInside(new DispatchRunnable(this, payload));
    }

    @Override
    public void onPauseRequested(JSONObject payload) {
        viewTracker.onPause();
    }

    @Override
    public void onMessage(JSONObject payload) {
        viewTracker.dispatcher.runSafely(new MessageRunnable(this, payload));
    }

    @Override
    public void onHostUpdate(JSONObject payload) {
        viewTracker.host.handleJsonResponse(payload);
    }

    @Override
    public void onStop() {
        // Stop runs the pause path first and then stops the reporting helper, so whatever onPause
        // does happens before reporting stops.
        viewTracker.onPause();
        viewTracker.reportingHelper.stop();
    }
}
