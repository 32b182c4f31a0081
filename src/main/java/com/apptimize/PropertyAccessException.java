/*
 * Keeps the property name as the message and the reflective failure as its cause.
 */
package com.apptimize;

/** Reading a property through its accessor failed. */
class PropertyAccessException extends TextBase {
    PropertyAccessException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
