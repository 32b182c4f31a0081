/*
 * A self-typed builder: each setter returns self(), so chained calls keep the subclass type, and
 * the subclass adds its own fields before build(). Fields not set stay zero or null, except
 * clientTime and data.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

/** Collects the fields that every event has; subclasses add their own and build the event. */
abstract class Builder<T extends Builder<T, E>, E extends Constants> {
    private final Core type;
    private String sessionId;
    private long sequence;
    private long timestamp;
    /**
     * Taken when the builder is created, not when build() runs, unless setClientTime replaces it.
     */
    private long clientTime = System.currentTimeMillis();
    private String beginTs;
    /**
     * Starts as an immutable empty map; setData stores the given map as is and replaces the old
     * one rather than merging.
     */
    private Map<String, Object> data = Collections.emptyMap();
    private EventKey key;

    Builder(Core type) {
        this.type = type;
    }

    /**
     * Must return this builder itself, or chained setters would act on a different object.
     */
    abstract T self();

    abstract E build();

    Core getType() {
        return type;
    }

    T setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return self();
    }

    T setSequence(long sequence) {
        this.sequence = sequence;
        return self();
    }

    T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    T setClientTime(long clientTime) {
        this.clientTime = clientTime;
        return self();
    }

    T setBeginTs(String beginTs) {
        this.beginTs = beginTs;
        return self();
    }

    T setData(Map<String, Object> data) {
        this.data = data;
        return self();
    }

    T setKey(EventKey key) {
        this.key = key;
        return self();
    }

    String getSessionId() {
        return sessionId;
    }

    long getSequence() {
        return sequence;
    }

    long getTimestamp() {
        return timestamp;
    }

    long getClientTime() {
        return clientTime;
    }

    String getBeginTs() {
        return beginTs;
    }

    Map<String, Object> getData() {
        return data;
    }

    EventKey getKey() {
        return key;
    }
}
