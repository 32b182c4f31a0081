/*
 * Two static switches, both off by default: false and Boolean.FALSE.
 */
package com.apptimize;

/** Build switches: keep the config file in the app's storage dir; write the QA trace file. */
final class Flags {
    static boolean useStorageDir;
    static Boolean enabled = Boolean.FALSE;

    private Flags() {
    }
}
