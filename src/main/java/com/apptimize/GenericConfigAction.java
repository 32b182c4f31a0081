/*
 * Keeps an unrecognized config action's JSON and returns that same object from toJson.
 */
package com.apptimize;

import org.json.JSONObject;

/** A config action of a kind the SDK does not know: kept as it came. */
class GenericConfigAction extends ConfigAction {
    final JSONObject json;

    GenericConfigAction(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
