/*
 * Collects a TimestampGapEvent's fields through chained setters, then passes itself to the event's
 * constructor, which copies them.
 */
package com.apptimize;

final class TimestampGapBuilder extends Builder<TimestampGapBuilder, TimestampGapEvent> {
    /**
     * Fields left unset stay 0 or null. A null clientInfo is left out of the event's JSON.
     */
    long eventClientTime;
    long eventTimestamp;
    String clientInfo;
    long gapStart;
    long gapEnd;

    TimestampGapBuilder() {
        // Tags the builder with Core's timestamp-gap event type.
        super(Core.timestampGapEventType);
    }

    TimestampGapBuilder setEventClientTime(long eventClientTime) {
        this.eventClientTime = eventClientTime;
        return this;
    }

    TimestampGapBuilder setEventTimestamp(long eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
        return this;
    }

    TimestampGapBuilder setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    TimestampGapBuilder setGapStart(long gapStart) {
        this.gapStart = gapStart;
        return this;
    }

    TimestampGapBuilder setGapEnd(long gapEnd) {
        this.gapEnd = gapEnd;
        return this;
    }

    /**
     * Lets the generic Builder's setters return this concrete type, so calls can be chained.
     */
    @Override
    TimestampGapBuilder self() {
        return this;
    }

    @Override
    TimestampGapEvent build() {
        return new TimestampGapEvent(this);
    }
}
