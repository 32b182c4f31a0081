/*
 * Holds one mutable static int, which starts at 0.
 */
package com.apptimize;

/** Opaque counter of the obfuscation guards. */
final class StateCounter {
    static int value;

    private StateCounter() {
    }
}
