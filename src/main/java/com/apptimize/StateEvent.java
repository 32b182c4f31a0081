/*
 * Immutable holder for an event name, made by SessionState.getEvents for each untriggered command
 * fully matched at a node.
 */
package com.apptimize;

/** A goal event posted when a view gets a state (the view is shown with the change). */
final class StateEvent {
    private final String event;

    StateEvent(String event) {
        this.event = event;
    }

    String getEvent() {
        return event;
    }
}
