/*
 * Holds a single code; EventReporter.report sends its name() in the error payload.
 */
package com.apptimize;

/** Errors the SDK counts and reports. */
enum ErrorCode {
    EMPTY_REQUEST_BODY
}
