/*
 * A checked exception that carries only its message.
 */
package com.apptimize;

/** A screenshot message could not be built yet (the frame is not ready); it is retried. */
class ScreenshotException extends Exception {
    ScreenshotException(String message) {
        super(message);
    }
}
