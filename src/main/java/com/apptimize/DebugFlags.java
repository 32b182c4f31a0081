package com.apptimize;

/** Opaque switches of the decompiled code; they stay off. */
final class DebugFlags {
    static boolean verbose;
    static int counter;

    private DebugFlags() {
    }
}
