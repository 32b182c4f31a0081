/*
 * Records the wall-clock time at which the dashboard session became ready in a volatile static,
 * and logs it at debug level.
 */
package com.apptimize;

/** Marks the dashboard session as ready to take messages. */
final class ConnectionEvents {
    static volatile long readyAt;

    private ConnectionEvents() {
    }

    static void onReady() {
        readyAt = System.currentTimeMillis();
        LogHelper.logDebug(ConnectionEvents.class.getSimpleName(), String.valueOf(readyAt));
    }
}
