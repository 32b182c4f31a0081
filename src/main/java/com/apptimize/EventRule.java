/*
 * Pairs a trigger string with the goal event it posts; both are fixed at construction and only
 * read afterwards.
 */
package com.apptimize;

/** A goal event posted when its trigger (click success or failure) happens on the view. */
final class EventRule {
    private final String trigger;
    private final String event;

    EventRule(String trigger, String event) {
        this.trigger = trigger;
        this.event = event;
    }

    String getTrigger() {
        return trigger;
    }

    String getEvent() {
        return event;
    }
}
