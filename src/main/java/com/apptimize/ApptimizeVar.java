package com.apptimize;

/** A dynamic variable that an app declares with a default; value() is the one the user's config gives it. */
public class ApptimizeVar<T> {
    static final String TYPE_STRING = "string";
    static final String TYPE_INTEGER = "int";
    static final String TYPE_BOOLEAN = "boolean";

    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public T value() {
        return (T) new ApptimizeObjectResolver(defaultValue, this, null).resolve();
    }
}
