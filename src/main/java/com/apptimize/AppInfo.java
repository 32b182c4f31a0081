/*
 * Immutable holder for the host app's version string.
 */
package com.apptimize;

/** The host app's version, sent with each request. */
class AppInfo {
    final String version;

    AppInfo(String version) {
        this.version = version;
    }
}
