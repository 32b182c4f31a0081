/*
 * Holds one static int; the private constructor blocks any instances.
 */
package com.apptimize;

/** Obfuscation guard of the status-line parser: stays 0. */
final class ParseMode {
    static int value;

    private ParseMode() {
    }
}
