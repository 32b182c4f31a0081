/*
 * Holds the options an app sets before setup; setters return the same instance so calls can be
 * chained.
 */
package com.apptimize;

/** Options an app hands to the SDK when it sets it up. */
public class ApptimizeOptions {
    private String deviceName;

    /**
     * False unless set, so no restriction to marked activities applies by default.
     */
    private boolean explicitActivitiesOnly;

    public String getDeviceName() {
        return deviceName;
    }

    /** Track only the activities marked with {@link ApptimizeExplicitlyEnabled}. */
    public ApptimizeOptions setExplicitActivitiesOnly(boolean explicitActivitiesOnly) {
        this.explicitActivitiesOnly = explicitActivitiesOnly;
        return this;
    }

    public boolean isExplicitActivitiesOnly() {
        return explicitActivitiesOnly;
    }

    /** Log levels, from the most to the least verbose. */
    public enum LogLevel {
        /**
         * Declared from most to least verbose, so ordinal order gives the level order; getTag
         * returns the constant's name, for example "WARNING".
         */
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            return name();
        }
    }
}
