/*
 * An immutable event that copies its builder's fields and writes them as five JSON keys.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Recorded when an event's client time lies a minute or more before the last one: the clock went back. */
class TimestampGapEvent extends Constants {
    private final long eventClientTime;
    private final long eventTimestamp;
    private final String clientInfo;
    private final long gapStart;
    private final long gapEnd;

    /**
     * The entry point for building: calling build() on the returned builder creates the event.
     */
    static TimestampGapBuilder builder() {
        return new TimestampGapBuilder();
    }

    TimestampGapEvent(TimestampGapBuilder builder) {
        super(builder);
        // The values are copied, so later changes to the builder don't alter this event.
        this.eventClientTime = builder.eventClientTime;
        this.eventTimestamp = builder.eventTimestamp;
        this.clientInfo = builder.clientInfo;
        this.gapStart = builder.gapStart;
        this.gapEnd = builder.gapEnd;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("eventClientTime", eventClientTime);
        json.put("eventTimestamp", eventTimestamp);
        // putOpt skips a null clientInfo, so the client key is absent rather than null.
        json.putOpt("client", clientInfo);
        json.put("gapStart", gapStart);
        json.put("gapEnd", gapEnd);
    }
}
