/*
 * Holds start and end times and an elapsed duration in milliseconds, and can render them as one
 * JSON object. All three fields are final, so a snapshot never changes after construction.
 */
package com.apptimize;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimingSnapshot implements Serializable {

    private final long startMillis;
    private final long endMillis;
    private final long elapsedMillis;

    /**
     * The elapsed value is stored as given, not computed from end minus start, so the three values
     * can disagree.
     */
    TimingSnapshot(long startMillis, long endMillis, long elapsedMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.elapsedMillis = elapsedMillis;
    }

    JSONObject toJson() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("", this.startMillis);
        ret.put("", this.endMillis);
        ret.put("", this.elapsedMillis);
        return ret;
    }

    long getStartMillis() {
        return startMillis;
    }

    long getEndMillis() {
        return endMillis;
    }

    long getElapsedMillis() {
        return elapsedMillis;
    }

}
