/*
 * Pairs a string value with a Date. Both are set once by the package-private constructor and read
 * through getters.
 */
package com.apptimize;

import java.util.Date;

public class TimestampedValue
{
    private final Date timestamp;
    private final String value;

    TimestampedValue(Date timestamp, String value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }
    
    public String getValue() {
        return this.value;
    }
}
