/*
 * An app declares a variable with a name, a type tag and a default. declare() builds a fresh
 * candidate and lets a resolver return the instance to use. value() hands the default and this
 * variable to an object resolver on every call and casts the result to T.
 */
package com.apptimize;

/** A dynamic variable that an app declares with a default; value() is the one the user's config gives it. */
public class ApptimizeVar<T> {
    /**
     * These tags also take part in value lookup keys; BooleanResolveTask builds its key from
     * TYPE_BOOLEAN and the variable's name.
     */
    static final String TYPE_STRING = "string";
    static final String TYPE_INTEGER = "int";
    static final String TYPE_BOOLEAN = "boolean";

    final String name;
    final String type;
    /**
     * All three factories pass null here.
     */
    final String nestedType;
    final T defaultValue;

    ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }

    /** Declares a string variable; a second declaration with the same name and default gives the first. */
    public static ApptimizeVar<String> createString(String name, String defaultValue) {
        return declare(name, TYPE_STRING, defaultValue);
    }

    /** Declares an integer variable; a second declaration with the same name and default gives the first. */
    public static ApptimizeVar<Integer> createInteger(String name, Integer defaultValue) {
        return declare(name, TYPE_INTEGER, defaultValue);
    }

    /** Declares a boolean variable; a second declaration with the same name and default gives the first. */
    public static ApptimizeVar<Boolean> createBoolean(String name, Boolean defaultValue) {
        return declare(name, TYPE_BOOLEAN, defaultValue);
    }

    @SuppressWarnings("unchecked")
    private static <T> ApptimizeVar<T> declare(String name, String type, T defaultValue) {
        // The new instance is only a candidate; the resolver's return value, not this object, is
        // what the caller gets.
        return new ApptimizeVarResolver(new ApptimizeVar<T>(name, type, null, defaultValue)).resolve();
    }

    @SuppressWarnings("unchecked")
    public T value() {
        // Nothing is cached here, so every call goes through the resolver again.
        return (T) new ApptimizeObjectResolver(defaultValue, this, null).resolve();
    }
}
