package com.apptimize;

/** What a sync request asks of the SyncController. */
enum RequestMode {
    /** Store a config from the server in the primary provider and evaluate it. */
    SERVER,
    /** Switch to the fallback provider's config. */
    FALLBACK,
    /** Switch back to the primary provider's config. */
    PRIMARY,
    /** Evaluate the request's config. */
    FETCH,
    /** Evaluate the active provider's stored config. */
    CACHED,
    /** Nothing to evaluate. */
    IDLE
}
