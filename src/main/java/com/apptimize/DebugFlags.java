/*
 * Static holder for a boolean and an int; it is never instantiated.
 */
package com.apptimize;

/** Obfuscation guards: they stay off. */
final class DebugFlags {
    static boolean verbose;
    static int counter;

    private DebugFlags() {
    }
}
