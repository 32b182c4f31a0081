/*
 * The constructor copies the count from an EventLimitBuilder, and writeTo adds that count under
 * "count", alongside whatever the Constants base writes from the same builder.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Recorded once when the pending events reach the cap; later events are dropped until an upload. */
class EventLimitEvent extends Constants {
    private final int eventCount;

    static EventLimitBuilder builder() {
        return new EventLimitBuilder();
    }

    EventLimitEvent(EventLimitBuilder builder) {
        super(builder);
        this.eventCount = builder.eventCount;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("count", eventCount);
    }
}
