// Stand-in for the runtime method-hooking engine, which can't be had here: no method is ever hooked.
package com.apptimize;

import java.lang.reflect.Method;

/**
 * Every query returns false, the register and dispatch-toggle calls do nothing, and dispatchHooked
 * returns result unchanged.
 */
final class FeatureFlags {
    static int skip;

    private FeatureFlags() {
    }

    static boolean hasActiveCalls() {
        return false;
    }

    /** Whether the engine runs; it never does here. */
    static boolean isActive() {
        return false;
    }

    /** Takes the engine for a hooking session (paired with releaseEngine); there is none here. */
    static boolean isSessionActive() {
        return false;
    }

    static void releaseEngine() {
    }

    static boolean canStart() {
        return false;
    }

    static void registerHookIfAbsent(Method method, Object hook) {
    }

    static void disableDispatch() {
    }

    static void enableDispatch() {
    }

    /** Hands a hooked call's result on; with nothing hooked it is the original result. */
    static Object dispatchHooked(Object thisObj, Method method, Object result, Object[] args) {
        return result;
    }
}
