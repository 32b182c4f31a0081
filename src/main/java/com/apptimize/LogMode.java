/*
 * Holds a single static int value in a class that cannot be instantiated.
 */
package com.apptimize;

/** Obfuscation flag; stays 0. */
final class LogMode {
    static int value;

    private LogMode() {
    }
}
