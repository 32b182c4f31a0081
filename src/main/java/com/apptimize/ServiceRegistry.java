package com.apptimize;

/** The services ApiClient needs: a timer and an error reporter. */
class ServiceRegistry {
    private final Clock timer;

    ServiceRegistry(Clock timer) {
        this.timer = timer;
    }

    Clock getTimer() {
        return timer;
    }

    ServiceRegistry getErrorReporter() {
        return this;
    }

    synchronized void report(ErrorCode code) {
        LogHelper.releaseWarning(ApiClient.TAG, code.name());
    }
}
