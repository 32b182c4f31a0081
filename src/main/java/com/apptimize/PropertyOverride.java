/*
 * Pairs a property name with the value to set on it; both are fixed at construction, and the value
 * can be of any type.
 */
package com.apptimize;

/** A property value that a change sets on a view. */
final class PropertyOverride {
    private final String propertyName;
    private final Object value;

    PropertyOverride(String propertyName, Object value) {
        this.propertyName = propertyName;
        this.value = value;
    }

    String getPropertyName() {
        return propertyName;
    }

    Object getValue() {
        return value;
    }
}
