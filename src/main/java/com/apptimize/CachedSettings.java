/*
 * Process-wide static fields; the booleans and the int start at false and 0, and settingsState
 * starts at UNSET.
 */
package com.apptimize;

/** Debug and test switches, read where the SDK checks itself; all off by default. */
final class CachedSettings {
    static boolean strictChecks;
    static int packageInfoFailureCountdown;
    static boolean debugViews;
    static boolean traceOverrides;
    static RolloutState settingsState = RolloutState.UNSET;

    private CachedSettings() {
    }
}
