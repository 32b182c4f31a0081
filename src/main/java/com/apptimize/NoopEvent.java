/*
 * Event with no fields of its own: the builder sets only the type, and writeTo leaves the JSON
 * object untouched.
 */
package com.apptimize;

import org.json.JSONObject;

class NoopEvent extends Constants {

    public static NoopEventBuilder<?> newBuilder() {
        return new NoopEventImpl(Core.noopEventType);
    }

    protected NoopEvent(NoopEventBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void writeTo(JSONObject json) {
        //Do nothing
    }
}
