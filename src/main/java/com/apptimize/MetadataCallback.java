/*
 * Handles the four outcomes of a metadata fetch. Each callback records a FetchResult in the shared
 * reference, calls the matching Scheduler handler, then calls onFetchFinished. urlsHash goes only
 * to handleResponse.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class MetadataCallback implements RequestCallback<JSONObject> {

    final Scheduler scheduler;
    final AtomicReference result;
    final String urlsHash;

    MetadataCallback (Scheduler scheduler, AtomicReference result, String urlsHash) {
        this.scheduler = scheduler;
        this.result = result;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onResponse(JSONObject json, HttpURLConnection connection) {
        scheduler.onRequestCompleted();
        // The result is stored before the handler runs, so anything reading the reference during
        // handling already sees the outcome.
        result.set(FetchResult.SUCCESS);

        scheduler.handleResponse(json, connection, urlsHash);

        scheduler.onFetchFinished();
    }

    @Override
    public void onError(HttpURLConnection connection) {
        scheduler.onRequestFailed();
        result.set(FetchResult.HTTP_ERROR);

        scheduler.handleErrorResponse(connection);

        scheduler.onFetchFinished();
    }

    @Override
    public void onDisabled() {
        // A disabled request is counted as completed, not failed, but is recorded as FAILURE.
        scheduler.onRequestCompleted();
        result.set(FetchResult.FAILURE);

        scheduler.handleFailure();

        scheduler.onFetchFinished();
    }

    @Override
    public void onNotModified() {
        scheduler.onRequestCompleted();
        result.set(FetchResult.CANCELLED);

        scheduler.handleCancellation();

        scheduler.onFetchFinished();
        // Only the not-modified path ends by running pending work.
        scheduler.runPending();
    }

}
