package com.apptimize;

/** The SDK's public facade. */
public class Apptimize {

    /** Receives the SDK's log messages when an app sets one. */
    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String message, Throwable throwable);
    }
}
