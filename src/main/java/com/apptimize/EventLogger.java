/*
 * Offers two ways to log a named event: with a map of string data, or with an array of string
 * arguments.
 */
package com.apptimize;

import java.util.Map;

/** An analytics library inside the app that the SDK forwards its events to. */
interface EventLogger {
    boolean isEnabled();

    String getName();

    void logEvent(String eventName, Map<String, String> eventData);

    void logEventArgs(String eventName, String[] eventArgs);
}
