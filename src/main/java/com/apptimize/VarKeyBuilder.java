/*
 * Stateless helpers that compose a variable key and render it back for the log.
 */
package com.apptimize;

/** Builds the key a dynamic variable's value is stored under in a config, from its type and name. */
final class VarKeyBuilder {
    static boolean flowGuard;

    private VarKeyBuilder() {
    }

    static String build(String type, String nestedType, String name) {
        // Example: ("list", "int", "ids") gives list<int>:ids, and ("string", null, "title") gives
        // string:title.
        return type + (nestedType != null ? "<" + nestedType + ">" : "") + ":" + name;
    }

    /** A readable form of a key, for the log. */
    static String describe(String key) {
        int colon = key.indexOf(':');
        // Splits at the first colon, so list<int>:ids reads ids (list<int>). A key without a colon
        // is returned as it is.
        return colon < 0 ? key : key.substring(colon + 1) + " (" + key.substring(0, colon) + ")";
    }
}
