/*
 * Holds the state of one dashboard session: active marks a running session and configValue holds a
 * string the session set. apply and report set active. apply hands the JSON change set to the
 * tracker with the dispatcher's current activity, and report starts the activity tracker with this
 * helper and the payload. finish clears both fields and schedules a tracker refresh, pause clears
 * only active, and stop clears both without a refresh.
 */
package com.apptimize;

import android.app.Activity;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tracker's side of a live dashboard session: it applies the change sets the dashboard pushes, asks
 * the dashboard for images, and has the dashboard's picture refreshed when the tracked views change.
 */
class ReportingHelper {
    private static final String TAG = ReportingHelper.class.getSimpleName();
    final ViewTracker tracker;
    private final ConfigSource source;
    private final Object reportingConfig;
    final ActivityDispatcher dispatcher;
    String configValue;
    boolean active;

    ReportingHelper(ViewTracker tracker, ConfigSource source, Object reportingConfig, ActivityDispatcher dispatcher) {
        this.tracker = tracker;
        this.source = source;
        this.reportingConfig = reportingConfig;
        this.dispatcher = dispatcher;
    }

    void setConfigValue(String value) {
        configValue = value;
    }

    /** The tracked trees changed: while reporting, the dashboard gets a new screenshot. */
    void update() {
        tracker.eventSink.activityTracker.refresh();
    }

    void onLayout() {
        update();
    }

    boolean isConnected() {
        // A null source counts as not connected rather than failing.
        return source != null && source.isConnected();
    }

    void sendImageRequest(URI uri) {
        try {
            // Sends {"image": uri}; a JSON failure is logged with the URI instead of thrown.
            source.send(new JSONObject().put("image", uri.toString()));
        } catch (JSONException e) {
            LogHelper.logWarningWithThrowable(TAG, String.valueOf(uri), e);
        }
    }

    /** A change set from the dashboard, applied over the current activity. */
    void apply(final JSONObject json) {
        active = true;
        // active is set before the callback runs, so it is already true while the change waits for
        // an activity.
        dispatcher.processCallback(new ActivityCallback() {
            @Override
            public void onActivity(Activity activity) {
                tracker.applyConfig(activity, json);
            }
        });
    }

    /** The dashboard asks for reports: screenshots of the app with its view hierarchy. */
    void report(JSONObject payload) {
        active = true;
        tracker.eventSink.activityTracker.start(this, payload);
    }

    void send(JSONObject message) {
        // With no source, the message is dropped without notice.
        if (source != null) {
            source.send(message);
        }
    }

    /** The dashboard drops its changes: back to the results' changes. */
    void reset() {
        // configValue is cleared before the refresh is scheduled.
        configValue = null;
        tracker.scheduleRefresh(false);
    }

    void finish() {
        active = false;
        reset();
    }

    void pause() {
        active = false;
    }

    void stop() {
        active = false;
        configValue = null;
    }
}
