/*
 * Event holding one int, taken from its builder at construction. writeTo puts that int into the
 * JSON object under a single key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class IntValueEvent extends Constants {

    private int value;

    public static IntEventBuilder<?> newBuilder() {
        return new IntEventImpl(Core.intEventType);
    }

    protected IntValueEvent(IntEventBuilder<?> builder) {
        super(builder);
        this.value = IntEventBuilder.getValue(builder);
    }
    
    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("", this.value);
    }
}
