/*
 * Relies on ExperimentConfig's JSON parsing. parse needs the context to be an Environment, and a
 * malformed body comes out as a JSONException or ConfigException.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The experiment metadata as fetched from the server: the one kind of ExperimentConfig the server sends. */
class Session extends ExperimentConfig {
    Session(JSONObject json, Environment environment) throws JSONException, ConfigException {
        super(json, environment);
    }

    static Session parse(JSONObject json, ApptimizeContext context) throws JSONException, ConfigException {
        return new Session(json, (Environment) context);
    }
}
