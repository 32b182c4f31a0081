package com.apptimize;

/** The callback CrashHooks hands the hooking engine for each hooked method. */
class MethodHook {
    MethodHook(Object marker) {
    }
}
