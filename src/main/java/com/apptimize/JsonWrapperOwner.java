/*
 * A JSONObject filled at construction with three entries under the KEYS names: first the variant
 * id, then the two arrays the provider builds for the given user context.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One experiment of a pushed config for the dashboard: its id and the JSON of the rules that do and don't match this device. */
class JsonWrapperOwner extends JSONObject {
    private static final String[] KEYS = {"", "", ""};

    JsonWrapperOwner(ConfigSource source, Long variantId, JsonArrayProvider item, UserContext context) throws JSONException {
        put(KEYS[0], variantId);
        put(KEYS[1], item.buildJsonArray(context));
        put(KEYS[2], item.toJsonArray(context));
    }
}
