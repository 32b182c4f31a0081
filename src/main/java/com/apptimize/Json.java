/*
 * Converts plain values to JSON text through org.json's wrap.
 */
package com.apptimize;

import org.json.JSONObject;

/** JSON text of plain values. */
final class Json {
    private Json() {
    }

    /** The JSON text of a value: arrays and collections as arrays, maps as objects. */
    static String toJsonString(Object value) {
        final Object wrapped = JSONObject.wrap(value);
        // If wrap gives null for a value it cannot convert, that null is returned as is, not as
        // text.
        return wrapped == null ? null : wrapped.toString();
    }
}
