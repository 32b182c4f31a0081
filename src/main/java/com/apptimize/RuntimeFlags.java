/*
 * Holds one static int, mode, with package access; the private constructor prevents instances.
 */
package com.apptimize;

/** Obfuscation guard of the timers: stays 0. */
final class RuntimeFlags {
    static int mode;

    private RuntimeFlags() {
    }
}
