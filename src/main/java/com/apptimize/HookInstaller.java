package com.apptimize;

/** An installer of a property category that this SDK's views do not edit: it registers nothing. */
final class HookInstaller {
    private HookInstaller() {
    }

    static void install(ModuleRegistry registry) {
    }
}
