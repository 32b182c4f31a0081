/*
 * Static holder for one int, count; it is never instantiated.
 */
package com.apptimize;

/** Obfuscation counter; stays 0. */
final class Counter {
    static int count;

    private Counter() {
    }
}
