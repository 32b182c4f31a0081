/*
 * Forwards each finished download straight to the HostContext given at construction, which then
 * completes the load for that URI.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands a finished download (or null on failure) to the image loader. */
final class DownloadCallback {
    private final HostContext host;

    DownloadCallback(HostContext host) {
        this.host = host;
    }

    void onDownloaded(URI uri, Bitmap bitmap) {
        host.finishLoad(uri, bitmap);
    }
}
