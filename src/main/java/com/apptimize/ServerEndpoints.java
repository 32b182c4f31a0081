/*
 * Holds one volatile static setting that getDefault returns, null until something assigns it.
 */
package com.apptimize;

/** The dashboard's address: a setting, empty until the app (or a test) points it somewhere. */
final class ServerEndpoints {
    static volatile String dashboard;

    private ServerEndpoints() {
    }

    static String getDefault() {
        return dashboard;
    }
}
