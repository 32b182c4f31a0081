/*
 * Immutable TypedValue holding a nullable Integer; the superclass constructor keeps the timestamp
 * and weight.
 */
package com.apptimize;

/** An integer value that may be null, with its timestamp and weight. */
final class IntegerValue extends TypedValue<Integer> {
    private final Integer value;

    IntegerValue(long timestamp, double weight, Integer value) {
        super(timestamp, weight);
        this.value = value;
    }

    Integer getValue() {
        return value;
    }
}
