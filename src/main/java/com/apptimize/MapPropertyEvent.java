/*
 * Event carrying a name, an EventKey and a property map, all read from the builder at
 * construction. writeTo puts in the name, the value from key.getKey() and the properties as a
 * nested JSON object.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MapPropertyEvent extends Constants {

    private final String eventName;
    private final EventKey key;
    private final Map<String, Object> properties;

    public static EventBuilder<?> newBuilder() {
        return new MapPropertyEventImpl(Core.mapPropertyEventType);
    }

    protected MapPropertyEvent(EventBuilder<?> builder) {
        super(builder);
        this.eventName = EventBuilder.getEventName(builder);
        this.key = EventBuilder.getKey(builder);
        Map<String,Object> properties = EventBuilder.getProperties(builder);
        // The map is copied before it is wrapped, so changes to the builder's map after
        // construction do not reach this event.
        this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    }
    
    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        json.put("", this.eventName);
        // key is not checked in the constructor, so a null key makes this line throw
        // NullPointerException.
        json.put("", this.key.getKey());
        json.put("", new JSONObject(properties));
    }
}
