/*
 * Holds one log tag, this class's simple name, in a class that cannot be instantiated.
 */
package com.apptimize;

/** Log tag of the two-value name table (JsonFlags). */
final class JsonDefaults {
    static final String TAG = JsonDefaults.class.getSimpleName();

    private JsonDefaults() {
    }
}
