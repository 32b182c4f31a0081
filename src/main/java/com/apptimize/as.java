package com.apptimize;

/** Obfuscation counter of VariantDefinition; stays 0. */
final class as {
    static int a;

    private as() {
    }
}
