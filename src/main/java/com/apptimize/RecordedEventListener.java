/*
 * Two callbacks: one per recorded event, by name, key and attributes, and one for a current time
 * value.
 */
package com.apptimize;

import java.util.Map;

public interface RecordedEventListener {

    public void onEvent(String eventName, EventKey key, Map<String, Object> attributes);

    public void onTime(long currentTime);

}
