/*
 * Receives either a successful response or a not-modified answer.
 */
package com.apptimize;

public interface ResponseCallback
{
    void onSuccess();

    void onNotModified();
}
