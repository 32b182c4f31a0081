/*
 * Holds one static int and has no other members; the private constructor blocks instances.
 */
package com.apptimize;

/** Obfuscation counter of VariantDefinition; stays 0. */
final class ParseGuard {
    static int count;

    private ParseGuard() {
    }
}
