/*
 * Fluent builder for SessionEndedEvent: it fixes the event type to Core.sessionEndedEventType,
 * holds the ended session's id and returns itself from setters through self().
 */
package com.apptimize;

final class SessionEndedBuilder extends Builder<SessionEndedBuilder, SessionEndedEvent> {
    String endedSessionId;

    SessionEndedBuilder() {
        super(Core.sessionEndedEventType);
    }

    SessionEndedBuilder setEndedSessionId(String endedSessionId) {
        this.endedSessionId = endedSessionId;
        return this;
    }

    @Override
    SessionEndedBuilder self() {
        return this;
    }

    @Override
    SessionEndedEvent build() {
        return new SessionEndedEvent(this);
    }
}
