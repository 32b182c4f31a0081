/*
 * A process-wide static flag for debug logging, false until something sets it.
 */
package com.apptimize;

/** SDK-internal switches. */
final class InternalSettings {
    static boolean debugLogging = false;

    private InternalSettings() {
    }
}
