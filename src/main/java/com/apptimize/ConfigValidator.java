/*
 * One check per event, answered asynchronously: the implementer reports through the Completion
 * rather than a return value.
 */
package com.apptimize;

/** Checks a config before it is evaluated, and tells the completion when done (onFailure to reject it). */
interface ConfigValidator {
    void onEvent(EventType eventType, ServerMessage message, UserContext context, Completion completion);
}
