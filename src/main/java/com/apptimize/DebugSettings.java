/*
 * Static holder for one boolean, enabled; it is never instantiated.
 */
package com.apptimize;

/** Obfuscation guard: stays off. */
final class DebugSettings {
    static boolean enabled;

    private DebugSettings() {
    }
}
