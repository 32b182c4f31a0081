/*
 * Fluent builder for SessionStartedEvent: it fixes the event type to Core.sessionStartedEventType,
 * holds the new session's id and returns itself from setters through self().
 */
package com.apptimize;

final class SessionStartedBuilder extends Builder<SessionStartedBuilder, SessionStartedEvent> {
    String startedSessionId;

    SessionStartedBuilder() {
        super(Core.sessionStartedEventType);
    }

    SessionStartedBuilder setStartedSessionId(String startedSessionId) {
        this.startedSessionId = startedSessionId;
        return this;
    }

    @Override
    SessionStartedBuilder self() {
        return this;
    }

    @Override
    SessionStartedEvent build() {
        return new SessionStartedEvent(this);
    }
}
