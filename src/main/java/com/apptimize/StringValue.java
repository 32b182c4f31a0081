/*
 * An immutable holder that pairs a string with the timestamp and weight kept by TypedValue.
 */
package com.apptimize;

/** A string value, with its timestamp and weight. */
final class StringValue extends TypedValue<String> {
    private final String value;

    StringValue(long timestamp, double weight, String value) {
        super(timestamp, weight);
        this.value = value;
    }

    String getValue() {
        return value;
    }
}
