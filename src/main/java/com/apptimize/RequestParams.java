/*
 * Event with a name and a parameter map, both read from the builder at construction. writeTo emits
 * the name and the parameters as a nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class RequestParams extends Constants {

    private final String name;
    private final Map<String, Object> properties;

    public static ParamsBuilder<?> newBuilder() {
        return new MapEventImpl(Core.paramsEventType);
    }

    protected RequestParams(ParamsBuilder<?> builder) {
        super(builder);
        this.name = ParamsBuilder.keyOf(builder);
        // The parameters are copied and then wrapped, so the event keeps the values it had when
        // built even if the builder's map changes later.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(ParamsBuilder.paramsOf(builder)));
    }
    
    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("", this.name);
        json.put("", new JSONObject(this.properties));
    }
}
