package com.apptimize;

/** Says whether the SDK may use the network. */
class NetworkMonitor {
    private volatile boolean disabled;

    boolean isDisabled() {
        return disabled;
    }

    void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
