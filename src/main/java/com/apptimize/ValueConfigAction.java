/*
 * A config action whose JSON form is a two-key object: one fixed entry and the carried value.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A config action that carries one string value. */
class ValueConfigAction extends ConfigAction {
    final String value;

    ValueConfigAction(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject().put(strings[2], strings[1]).put(strings[3], value);
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, since toJson declares no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
