/*
 * A single-method callback, so a lambda can serve as the listener. Results arrive keyed by the
 * request id.
 */
package com.apptimize;

import java.util.Map;

/** Receives the SyncController's result for each request: the processed results and the snapshot, null when there is none. */
interface SyncListener {
    void onResult(int requestId, ConfigPayload payload, ExperimentSnapshot snapshot, Map<Integer, Integer> moduleVersions);
}
