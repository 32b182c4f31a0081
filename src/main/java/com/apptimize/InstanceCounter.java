/*
 * Holds a single static int count in a class that cannot be instantiated.
 */
package com.apptimize;

/** Opaque counter; stays inert. */
final class InstanceCounter {
    static int count;

    private InstanceCounter() {
    }
}
