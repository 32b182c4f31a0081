/*
 * Serializes to a JSON object with a single entry, whose key and value come from the inherited
 * strings array.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A config action that carries nothing but its kind. */
class SimpleConfigAction extends ConfigAction {
    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject().put(strings[2], strings[0]);
        } catch (JSONException e) {
            // Wrapped in an unchecked exception, so toJson declares none.
            throw new IllegalStateException(e);
        }
    }
}
