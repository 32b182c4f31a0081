/*
 * An immutable bundle with final fields only, tying a payload and a snapshot to the SyncController
 * that evaluated them.
 */
package com.apptimize;

/** What evaluating one config produced. */
class SyncResult {
    final SyncController owner;
    final ConfigPayload payload;
    final ExperimentSnapshot snapshot;

    SyncResult(SyncController owner, ConfigPayload payload, ExperimentSnapshot snapshot) {
        this.owner = owner;
        this.payload = payload;
        this.snapshot = snapshot;
    }
}
