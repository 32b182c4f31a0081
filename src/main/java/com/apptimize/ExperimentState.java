/*
 * Holds immutable server settings, plus a process-wide current instance that any config without
 * its own state uses. fromJson fills missing keys with the defaults, and toJson writes the same
 * three keys back, so a value survives a round trip.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/** The server's settings that come with a config: upload delay and its limit, and URL templates for rules. */
class ExperimentState {
    static final long DEFAULT_DELAY = 60000L;
    static final long DEFAULT_DELAY_LIMIT = 3600000L;
    /**
     * Volatile, so a setCurrent on one thread is seen by current() on others; it starts with the
     * defaults and no templates.
     */
    private static volatile ExperimentState current = new ExperimentState(DEFAULT_DELAY, DEFAULT_DELAY_LIMIT, new HashMap<String, String>());

    private final long delay;
    private final long delayLimit;
    private final Map<String, String> urlTemplates;

    ExperimentState(long delay, long delayLimit, Map<String, String> urlTemplates) {
        this.delay = delay;
        this.delayLimit = delayLimit;
        // A read-only view of the given map, not a copy; fromJson passes a map it built itself, so
        // nothing else holds that one.
        this.urlTemplates = Collections.unmodifiableMap(urlTemplates);
    }

    static ExperimentState current() {
        return current;
    }

    static void setCurrent(ExperimentState state) {
        current = state;
    }

    static ExperimentState fromJson(JSONObject json) {
        Map<String, String> templates = new HashMap<>();
        JSONObject templatesJson = json.optJSONObject("urlTemplates");
        if (templatesJson != null) {
            for (Iterator<String> keys = templatesJson.keys(); keys.hasNext();) {
                String key = keys.next();
                // optString turns a non-string value into its string form instead of failing.
                templates.put(key, templatesJson.optString(key));
            }
        }
        // Each missing key falls back on its own, so {"delay": 5000} gives delay 5000 and the
        // default limit.
        return new ExperimentState(json.optLong("delay", DEFAULT_DELAY), json.optLong("delayLimit", DEFAULT_DELAY_LIMIT), templates);
    }

    JSONObject toJson() {
        try {
            return new JSONObject().put("delay", delay).put("delayLimit", delayLimit).put("urlTemplates", new JSONObject(urlTemplates));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    long getDelay() {
        return delay;
    }

    long getDelayLimit() {
        return delayLimit;
    }

    Map<String, String> getUrlTemplates() {
        return urlTemplates;
    }
}
