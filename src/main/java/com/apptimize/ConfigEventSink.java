/*
 * Listener that forwards each recorded event to ConfigSource.sendEvent, but only while the source
 * reports a connection; events seen while disconnected are not kept.
 */
package com.apptimize;

import java.util.Map;

/** ConfigSource's listener on the app context: each event the app records also goes to the live dashboard. */
class ConfigEventSink implements RecordedEventListener {
    final ConfigSource source;

    ConfigEventSink(ConfigSource source) {
        this.source = source;
    }

    public void onEvent(String eventType, EventKey key, Map<String, Object> attributes) {
        if (source.isConnected()) {
            source.sendEvent(eventType, key, attributes);
        }
    }

    /**
     * Time updates are ignored.
     */
    public void onTime(long currentTime) {
    }
}
