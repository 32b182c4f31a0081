package com.apptimize;

/** Opaque switch of the decompiled code; it stays off. */
final class DebugSettings {
    static boolean enabled;

    private DebugSettings() {
    }
}
