/*
 * Parsing always goes through VariantDefinition.fromJson, so every definition read from JSON is
 * built there. Subclasses supply toJson for writing back.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An experiment variant as the config parser sees it: it is read from and written back to JSON. */
public abstract class TestDefinition extends Event {
    static TestDefinition fromJson(JSONObject json, Environment environment) throws JSONException {
        return VariantDefinition.fromJson(json, environment);
    }

    public abstract JSONObject toJson() throws JSONException;
}
