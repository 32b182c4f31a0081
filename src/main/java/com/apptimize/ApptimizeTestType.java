/*
 * Wraps an experiment type name; ParseName is the only way to get an instance.
 */
package com.apptimize;

/** The kind of an experiment, kept by the name the config gives it. */
public final class ApptimizeTestType {
    private final String typeName;

    private ApptimizeTestType(String typeName) {
        this.typeName = typeName;
    }

    public static ApptimizeTestType ParseName(String name) {
        // Null or empty names give null, so callers must check the result; every call makes a new
        // instance, so compare by getTypeName().
        return name == null || name.isEmpty() ? null : new ApptimizeTestType(name);
    }

    public String getTypeName() {
        return typeName;
    }
}
