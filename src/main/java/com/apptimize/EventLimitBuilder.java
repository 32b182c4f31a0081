/*
 * Builder for EventLimitEvent, fixed to Core.eventLimitEventType; it holds the pending-event count
 * that EventRecorder sets when the cap is reached.
 */
package com.apptimize;

final class EventLimitBuilder extends Builder<EventLimitBuilder, EventLimitEvent> {
    int eventCount;

    EventLimitBuilder() {
        super(Core.eventLimitEventType);
    }

    EventLimitBuilder setEventCount(int eventCount) {
        this.eventCount = eventCount;
        return this;
    }

    @Override
    EventLimitBuilder self() {
        return this;
    }

    @Override
    EventLimitEvent build() {
        return new EventLimitEvent(this);
    }
}
