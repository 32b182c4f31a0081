/*
 * Immutable holder that hands ApiClient a Clock, returned as the timer, and an EventReporter.
 */
package com.apptimize;

/** The services ApiClient needs: a timer and an error reporter. */
class ServiceRegistry {
    private final Clock timer;
    private final EventReporter reporter;

    ServiceRegistry(Clock timer, EventReporter reporter) {
        this.timer = timer;
        this.reporter = reporter;
    }

    Clock getTimer() {
        return timer;
    }

    EventReporter getErrorReporter() {
        return reporter;
    }
}
