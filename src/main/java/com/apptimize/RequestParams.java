package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class RequestParams extends Constants {

    private final String name;
    private final Map<String, Object> properties;

    public static ParamsBuilder<?> newBuilder() {
        return new MapEventImpl(Core.paramsEventType);
    }

    protected RequestParams(ParamsBuilder<?> builder) {
        super(builder);
        this.name = ParamsBuilder.getKey(builder);
        Map<String, Object> properties = ParamsBuilder.getParams(builder);
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }
    
    @Override
    protected void writeTo(JSONObject json) {
        json.put("", this.name);
        json.put("", new JSONObject(this.properties));
    }
}
