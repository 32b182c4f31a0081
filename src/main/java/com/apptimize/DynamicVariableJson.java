/*
 * A JSON object that the constructor fills with a variable's name, its type and nested type (read
 * through ApptimizeVarAccessor) and its value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One dynamic variable for the dashboard: its name, type and value. */
class DynamicVariableJson extends JSONObject {
    private static final String[] KEYS = {"", "", "", ""};

    DynamicVariableJson(ConfigSource source, ApptimizeVar<?> var, String name, Object value) throws JSONException {
        put(KEYS[0], name);
        put(KEYS[1], ApptimizeVarAccessor.getType(var));
        put(KEYS[2], ApptimizeVarAccessor.getNestedType(var));
        // A null value is stored as JSONObject.NULL, because put with a null value would remove
        // the key instead of writing null.
        put(KEYS[3], value == null ? JSONObject.NULL : value);
    }
}
