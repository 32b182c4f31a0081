/*
 * Collects event builders in insertion order. getEvents returns the live list, so callers see
 * later additions and can change the list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** The events that evaluating a config produces, recorded once the evaluation is done. */
class PendingEvents {
    private final List<Builder<?, ?>> events = new ArrayList<>();

    static PendingEvents create() {
        return new PendingEvents();
    }

    void add(Builder<?, ?> event) {
        events.add(event);
    }

    List<Builder<?, ?>> getEvents() {
        return events;
    }
}
