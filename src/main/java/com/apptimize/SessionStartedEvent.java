/*
 * Adds the new session's id to the event fields that Constants writes, under the key "started".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Recorded under the old session when the session changes: names the session that starts. */
class SessionStartedEvent extends Constants {
    private final String startedSessionId;

    static SessionStartedBuilder builder() {
        return new SessionStartedBuilder();
    }

    SessionStartedEvent(SessionStartedBuilder builder) {
        super(builder);
        this.startedSessionId = builder.startedSessionId;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        // putOpt skips a null id, so an event built without one has no "started" key.
        json.putOpt("started", startedSessionId);
    }
}
