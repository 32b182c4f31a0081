package com.apptimize;

/** Obfuscation counter of k_; stays 0. */
final class as {
    static int a;

    private as() {
    }
}
