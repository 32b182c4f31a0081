/*
 * Static holder for one int, flag; it is never instantiated.
 */
package com.apptimize;

/** Obfuscation flag; stays 0. */
final class ControlFlags {
    static int flag;

    private ControlFlags() {
    }
}
