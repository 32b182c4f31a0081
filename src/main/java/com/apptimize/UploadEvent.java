/*
 * An immutable receipt that copies its builder's three numbers and writes them under serverTime,
 * first and last.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Receipt of an upload: the server's time and the first and last sequence numbers it took. */
class UploadEvent extends Constants {
    private final long serverTime;
    private final long firstSequence;
    private final long lastSequence;

    /**
     * Start here, then call build() on the returned builder.
     */
    static UploadBuilder builder() {
        return new UploadBuilder();
    }

    UploadEvent(UploadBuilder builder) {
        super(builder);
        this.serverTime = builder.serverTime;
        this.firstSequence = builder.firstSequence;
        this.lastSequence = builder.lastSequence;
    }

    @Override
    protected void writeTo(JSONObject json) throws JSONException {
        // All three keys are always written; unset values appear as 0.
        json.put("serverTime", serverTime);
        json.put("first", firstSequence);
        json.put("last", lastSequence);
    }
}
