/*
 * Carries the parameters of one sync request for a SyncController: mode, request id, source
 * config, key, previous results, id sets, user context, label and module versions. Only message
 * and forced can change after construction. Both constructors set startNanos from System.nanoTime,
 * which has meaning only as a difference from a later nanoTime reading.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;

class SyncRequest {
    final SyncController owner;
    final RequestMode mode;
    final Integer requestId;
    final ExperimentConfig source;
    final String key;
    final ConfigPayload previousResults;
    final Set<Long> ids;
    final Set<Long> seenIds;
    final boolean cached;
    final UserContext context;
    final Map<Integer, Integer> moduleVersions;

    String message;
    boolean forced;
    final boolean fromServer;
    final String label;
    final long startNanos;

    /**
     * Builds an idle placeholder with mode IDLE, request id 0, every flag false and every
     * reference field null.
     */
    SyncRequest(SyncController owner) {
        this.owner = owner;
        this.mode = RequestMode.IDLE;
        this.requestId = 0;
        this.source = null;
        this.key = null;
        this.message = null;
        this.forced = false;
        this.previousResults = null;
        this.ids = null;
        this.seenIds = null;
        this.cached = false;
        this.context = null;
        this.fromServer = false;
        this.label = null;
        this.moduleVersions = null;
        this.startNanos = System.nanoTime();
    }

    SyncRequest(SyncController owner, RequestMode mode, Integer requestId,
                ExperimentConfig source, boolean fromServer, String key, String message,
                boolean forced, ConfigPayload previousResults, Set<Long> ids,
                Set<Long> seenIds, boolean cached, UserContext context,
                String label, Map<Integer, Integer> moduleVersions) {
        this.owner = owner;
        this.mode = mode;
        this.requestId = requestId;
        this.source = source;
        this.fromServer = fromServer;
        this.key = key;
        this.message = message;
        this.forced = forced;
        this.previousResults = previousResults;
        // The sets and the map are stored by reference, not copied, so later changes the caller
        // makes to them show through here.
        this.ids = ids;
        this.seenIds = seenIds;
        this.cached = cached;
        this.context = context;
        this.label = label;
        this.moduleVersions = moduleVersions;
        this.startNanos = System.nanoTime();
    }
}
