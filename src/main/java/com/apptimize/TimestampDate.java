package com.apptimize;

import java.util.Date;

/** A date from a millisecond timestamp. */
class TimestampDate extends Date {
    TimestampDate(Long millis, Object unused) {
        super(millis);
    }
}
