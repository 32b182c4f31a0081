package com.apptimize;

import java.util.Date;

public class TimestampedValue
{
    private final Date timestamp;
    private final String value;

    private TimestampedValue(Date timestamp, String value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    TimestampedValue(Date timestamp, String value, SyntheticMarker marker) {
        this(timestamp, value);
    }

    public Date getTimestamp() {
        return this.timestamp;
    }
    
    public String getValue() {
        return this.value;
    }
}
