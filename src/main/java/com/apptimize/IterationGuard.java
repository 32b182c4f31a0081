/*
 * Holds a single static int flag in a class that cannot be instantiated.
 */
package com.apptimize;

/** Obfuscation flag of JsonUtils' loops; stays 0. */
final class IterationGuard {
    static int flag;

    private IterationGuard() {
    }
}
