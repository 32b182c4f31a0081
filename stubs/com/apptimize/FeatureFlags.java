// Stand-in for the runtime method-hooking engine, which can't be had here: no method is ever hooked.
package com.apptimize;

final class FeatureFlags {
    private FeatureFlags() {
    }

    static boolean hasActiveCalls() {
        return false;
    }
}
