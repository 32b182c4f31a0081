/*
 * Request callback for an upload POST that stores the answering connection for the sender and
 * feeds each outcome to the backoff. A response or a not-modified reply counts as success, an
 * error counts as failure, and a disabled reply leaves the backoff untouched.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicReference;

/** Hands an accepted POST's connection back to ApiClient.sendRequest and keeps the upload backoff up to date. */
class ConnectionCallback implements RequestCallback<Void> {
    final ApiClient apiClient;
    final AtomicReference<HttpURLConnection> connection;
    final BackoffState backoff;

    ConnectionCallback(ApiClient apiClient, AtomicReference<HttpURLConnection> connection, BackoffState backoff) {
        this.apiClient = apiClient;
        this.connection = connection;
        this.backoff = backoff;
    }

    @Override
    public void onResponse(Void result, HttpURLConnection connection) {
        // The shared reference is how the connection reaches ApiClient, and it is set only when a
        // response arrives.
        this.connection.set(connection);
        backoff.succeeded();
    }

    @Override
    public void onError(HttpURLConnection connection) {
        backoff.failed();
    }

    @Override
    public void onNotModified() {
        backoff.succeeded();
    }

    @Override
    public void onDisabled() {
    }
}
