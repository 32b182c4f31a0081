package com.apptimize;

import java.util.Date;

/** The device, package and process helpers under the name some parts use. */
class AppEnvironment extends ActivityFilter {
    static Date fromMillis(Long millis) {
        return toDate(millis);
    }
}
