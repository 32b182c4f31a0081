package com.apptimize;

/** Checks a config before it is evaluated, and tells the completion when done (onFailure to reject it). */
interface ConfigValidator {
    void onEvent(EventType eventType, ServerMessage message, Context2 context, Completion completion);
}
