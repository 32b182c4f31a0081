/*
 * Pairs a boxed Double, which may be null, with the timestamp and weight that TypedValue keeps.
 */
package com.apptimize;

/** A decimal value that may be null, with its timestamp and weight. */
final class DoubleValue extends TypedValue<Double> {
    private final Double value;

    DoubleValue(long timestamp, double weight, Double value) {
        super(timestamp, weight);
        this.value = value;
    }

    Double getValue() {
        return value;
    }
}
