/*
 * Wraps an EventDatabase in a holder that exposes it through one final field.
 */
package com.apptimize;

/** The event database as handed out by createAdapter(); nothing in the SDK asks for it yet. */
class EventSinkAdapter {
    final EventDatabase database;

    EventSinkAdapter(EventDatabase database) {
        this.database = database;
    }
}
