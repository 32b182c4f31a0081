package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/** Hands an accepted POST's connection back to ApiClient.sendRequest and keeps the upload backoff up to date. */
class ConnectionCallback implements RequestCallback<Void> {
    final ApiClient apiClient;
    final AtomicReference<HttpURLConnection> connection;
    final BackoffState sessionState;

    ConnectionCallback(ApiClient apiClient, AtomicReference<HttpURLConnection> connection, BackoffState sessionState) {
        this.apiClient = apiClient;
        this.connection = connection;
        this.sessionState = sessionState;
    }

    @Override
    public void onResponse(Void result, HttpURLConnection connection) {
        this.connection.set(connection);
        sessionState.succeeded();
    }

    @Override
    public void onError(HttpURLConnection connection) {
        sessionState.failed();
    }

    @Override
    public void onNotModified() {
        sessionState.succeeded();
    }

    @Override
    public void onDisabled() {
    }
}
