/*
 * Carries one SyncController result: request id, payload, snapshot and module versions. When run,
 * it calls onResult on each listener in the owner's list, in iteration order, with the same
 * values.
 */
package com.apptimize;

import java.util.Map;

/** Hands one result of the SyncController to each of its listeners. */
class ResultTask extends BaseTask {
    final SyncController owner;
    final int requestId;
    final ConfigPayload payload;
    final ExperimentSnapshot snapshot;
    final Map<Integer, Integer> moduleVersions;

    ResultTask(SyncController owner, int requestId, ConfigPayload payload, ExperimentSnapshot snapshot, Map<Integer, Integer> moduleVersions) {
        this.owner = owner;
        this.requestId = requestId;
        this.payload = payload;
        this.snapshot = snapshot;
        this.moduleVersions = moduleVersions;
    }

    @Override
    public void run() {
        // The list is read at run time, so a listener added after construction but before run is
        // included. Every listener gets the same map, so a change one listener makes is seen by
        // the rest.
        for (SyncListener listener : owner.listeners) {
            listener.onResult(requestId, payload, snapshot, moduleVersions);
        }
    }
}
