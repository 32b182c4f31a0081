package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

class MetadataCallback implements RequestCallback<JSONObject> {

    final Scheduler scheduler;
    final AtomicReference success;
    final String urlsHash;

    MetadataCallback (Scheduler scheduler, AtomicReference success, String urlsHash) {
        this.scheduler = scheduler;
        this.success = success;
        this.urlsHash = urlsHash;
    }

    @Override
    public void onResponse(JSONObject json, HttpURLConnection connection) {
        scheduler.onRequestCompleted();
        success.set(FetchResult.SUCCESS);

        scheduler.handleResponse(json, connection, urlsHash);

        scheduler.onFetchFinished();
    }

    @Override
    public void onError(HttpURLConnection connection) {
        scheduler.onRequestFailed();
        success.set(FetchResult.HTTP_ERROR);

        scheduler.handleErrorResponse(connection);

        scheduler.onFetchFinished();
    }

    @Override
    public void onDisabled() {
        scheduler.onRequestCompleted();
        success.set(FetchResult.FAILURE);

        scheduler.handleFailure();

        scheduler.onFetchFinished();
    }

    @Override
    public void onNotModified() {
        scheduler.onRequestCompleted();
        success.set(FetchResult.CANCELLED);

        scheduler.handleCancellation();

        scheduler.onFetchFinished();
        scheduler.runPending();
    }

}
