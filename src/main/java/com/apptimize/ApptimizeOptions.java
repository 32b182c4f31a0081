package com.apptimize;

/** Options an app hands to the SDK when it sets it up. */
public class ApptimizeOptions {
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    /** Log levels, from the most to the least verbose. */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            return name();
        }
    }
}
