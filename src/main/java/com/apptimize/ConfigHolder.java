/*
 * Pairs a CallDepth config with an initialized flag that starts false.
 */
package com.apptimize;

class ConfigHolder {
    public CallDepth config;
    /**
     * Being volatile, a write to this flag on one thread is visible to reads on other threads.
     */
    public volatile boolean initialized;

    ConfigHolder(CallDepth config) {
        this.config = config;

        initialized = false;
    }
}
