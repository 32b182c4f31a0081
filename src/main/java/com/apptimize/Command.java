/*
 * Reads one change-set command from JSON into a view path plus either a trigger and event pair or,
 * when a "property" key is present, a ValueCommand carrying property, type, value and declared
 * type.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** One command of a change set: a view path with a goal event (and its trigger, or none for "shown"). */
class Command {
    final List<Binding> path;
    final String trigger;
    final String event;

    Command(List<Binding> path, String trigger, String event) {
        this.path = path;
        this.trigger = trigger;
        this.event = event;
    }

    /** A command whose path can't be read gets an empty path: it matches no view. */
    static Command fromJson(JSONObject json) {
        List<Binding> path;
        try {
            // A missing "path" key or a non-array value throws JSONException, which is caught
            // below.
            path = Binding.parse(json.getJSONArray("path"));
        } catch (JSONException e) {
            path = Collections.emptyList();
        }
        if (json.has("property")) {
            // optString gives "" for a missing type, opt gives null for a missing value, and
            // declaredType defaults to null.
            return new ValueCommand(path, json.optString("property"), json.optString("type"), json.opt("value"),
                    json.optString("declaredType", null));
        }
        // A missing trigger or event stays null rather than "".
        return new Command(path, json.optString("trigger", null), json.optString("event", null));
    }
}
