/*
 * Holds one static int and cannot be instantiated.
 */
package com.apptimize;

/** Obfuscation guard: stays 0. */
final class CheckFlags {
    static int flag;

    private CheckFlags() {
    }
}
