/*
 * Adds the ended session's id to the event fields that Constants writes, under the key "ended".
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Recorded under the new session when the session changes: names the session that ended. */
class SessionEndedEvent extends Constants {
    private final String endedSessionId;

    static SessionEndedBuilder builder() {
        return new SessionEndedBuilder();
    }

    SessionEndedEvent(SessionEndedBuilder builder) {
        super(builder);
        this.endedSessionId = builder.endedSessionId;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        // putOpt skips a null id, so an event built without one has no "ended" key.
        json.putOpt("ended", endedSessionId);
    }
}
