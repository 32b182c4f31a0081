/*
 * Holds one static int counter, which Java starts at 0.
 */
package com.apptimize;

/** Obfuscation counter; stays 0. */
final class GuardCounter {
    static int count;

    private GuardCounter() {
    }
}
