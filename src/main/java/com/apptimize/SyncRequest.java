package com.apptimize;

import java.util.Map;
import java.util.Set;

class SyncRequest {
    final SyncController owner;
    final RequestMode mode;
    final Integer attempts;
    final ExperimentConfig source;
    final String key;
    final ConfigPayload callback;
    final Set<Long> ids;
    final Set<Long> seenIds;
    final boolean cached;
    final UserContext context;
    final Map<Integer, Integer> counts;

    String message;
    boolean sent;
    final boolean urgent;
    final String label;
    final long startNanos;

    SyncRequest(SyncController owner) {
        this.owner = owner;
        this.mode = RequestMode.IDLE;
        this.attempts = 0;
        this.source = null;
        this.key = null;
        this.message = null;
        this.sent = false;
        this.callback = null;
        this.ids = null;
        this.seenIds = null;
        this.cached = false;
        this.context = null;
        this.urgent = false;
        this.label = null;
        this.counts = null;
        this.startNanos = System.nanoTime();
    }

    SyncRequest(SyncController owner, RequestMode mode, Integer attempts,
                ExperimentConfig source, boolean urgent, String key, String message,
                boolean sent, ConfigPayload callback, Set<Long> ids,
                Set<Long> seenIds, boolean cached, UserContext context,
                String label, Map<Integer, Integer> counts) {
        this.owner = owner;
        this.mode = mode;
        this.attempts = attempts;
        this.source = source;
        this.urgent = urgent;
        this.key = key;
        this.message = message;
        this.sent = sent;
        this.callback = callback;
        this.ids = ids;
        this.seenIds = seenIds;
        this.cached = cached;
        this.context = context;
        this.label = label;
        this.counts = counts;
        this.startNanos = System.nanoTime();
    }
}
