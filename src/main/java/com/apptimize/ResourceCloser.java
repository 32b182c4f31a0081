/*
 * Event handler that ignores the event type, message and context and signals completion at once.
 */
package com.apptimize;

public class ResourceCloser implements ConfigValidator {

    @Override
    public void onEvent(EventType eventType, ServerMessage message,
                        UserContext context, Completion completion) {
        completion.complete();
    }
}
