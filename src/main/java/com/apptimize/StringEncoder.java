/*
 * Wraps the value in double quotes with JSON escaping, using org.json's quote.
 */
package com.apptimize;

/** Encodes a class name as an event attribute value (it must stay a JSON-safe string). */
final class StringEncoder {
    private StringEncoder() {
    }

    static String encode(String value) {
        return org.json.JSONObject.quote(value);
    }
}
