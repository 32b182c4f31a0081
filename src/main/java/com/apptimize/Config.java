/*
 * Holds one server URL and returns it as the only entry of both the metadata list and the upload
 * host list.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** Where the SDK reaches its config and results server: the server base URL setting. */
class Config {
    /** The server base URL setting, read at setup; an app or test sets it before setup. */
    static volatile String baseUrl;

    final String serverUrl;

    Config(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** The URLs the metadata is fetched from. */
    List<String> getMetadataUrls() {
        // singletonList is immutable, so callers can't add further URLs to the returned list.
        return Collections.singletonList(serverUrl);
    }

    /** The hosts event batches are posted to. */
    List<String> getUploadHosts() {
        return Collections.singletonList(serverUrl);
    }
}
