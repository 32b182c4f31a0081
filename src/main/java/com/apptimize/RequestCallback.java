/*
 * Four outcome callbacks: a result with the connection it came on, an error with its connection, a
 * not-modified answer, or a disabled client.
 */
package com.apptimize;

import java.net.HttpURLConnection;

/** Receives the outcome of one ApiClient request. */
public interface RequestCallback<T> {
    void onResponse(T result, HttpURLConnection connection);

    void onError(HttpURLConnection connection);

    void onNotModified();

    void onDisabled();
}
