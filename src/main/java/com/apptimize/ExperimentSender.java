/*
 * Declares the sender behind experiment events: sync can be begun and released, events recorded,
 * filtered by key and flushed, batches queued for upload, and the sender stopped.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

interface ExperimentSender {
    void releaseSync();

    void beginSync();

    void flushEvents();

    void stop();

    void onSessionChanged(String sessionId);

    boolean isStopped();

    void filterEvents(Set<EventKey> keys);

    void enqueueUpload(List<JSONObject> batch, HttpURLConnection connection);

    void recordEvent(Builder<?, ?> builder, SyncMode mode);
}
