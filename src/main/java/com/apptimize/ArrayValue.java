/*
 * Immutable holder of a list value; the list is stored as given, not copied.
 */
package com.apptimize;

import java.util.List;

/** An array value, with its timestamp and weight. */
final class ArrayValue extends TypedValue<List<Object>> {
    private final List<Object> value;

    ArrayValue(long timestamp, double weight, List<Object> value) {
        super(timestamp, weight);
        this.value = value;
    }

    List<Object> getValue() {
        return value;
    }
}
