/*
 * Pairs a nullable string with the timestamp and weight held by TypedValue; getValue returns the
 * string unchanged.
 */
package com.apptimize;

/** A string value that may be null, with its timestamp and weight. */
final class NullableStringValue extends TypedValue<String> {
    private final String value;

    NullableStringValue(long timestamp, double weight, String value) {
        super(timestamp, weight);
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
