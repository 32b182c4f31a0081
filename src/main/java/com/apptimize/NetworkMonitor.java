/*
 * Reports network use as never disabled; isDisabled always returns false.
 */
package com.apptimize;

/** Says whether the SDK may use the network. */
class NetworkMonitor {
    boolean isDisabled() {
        return false;
    }
}
