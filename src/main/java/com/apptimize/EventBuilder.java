/*
 * A self-typed fluent builder: the setters return self(), so subclass chains keep their own type,
 * and build() hands this builder to MapPropertyEvent. The static getters expose the name, key and
 * properties, so MapPropertyEvent can read them when it is constructed.
 */
package com.apptimize;

import java.util.Collections;
import java.util.Map;

/** Builds a MapPropertyEvent: a named event with its key and properties. */
abstract class EventBuilder<T extends EventBuilder<T>> extends Builder<T, MapPropertyEvent> {
    private String eventName;
    /**
     * Defaults to an empty map, so an event built without setProperties has no properties rather
     * than null.
     */
    private Map<String, Object> properties = Collections.emptyMap();

    EventBuilder(Core type) {
        super(type);
    }

    T setEventName(String eventName) {
        this.eventName = eventName;
        return self();
    }

    T setProperties(Map<String, Object> properties) {
        this.properties = properties;
        return self();
    }

    @Override
    MapPropertyEvent build() {
        return new MapPropertyEvent(this);
    }

    static String getEventName(EventBuilder<?> builder) {
        return builder.eventName;
    }

    static EventKey getKey(EventBuilder<?> builder) {
        return builder.getKey();
    }

    static Map<String, Object> getProperties(EventBuilder<?> builder) {
        return builder.properties;
    }
}
