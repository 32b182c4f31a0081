/*
 * Since the superclass constructor takes only a message, the cause is attached afterwards with
 * initCause.
 */
package com.apptimize;

/** Writing a property through its accessor failed. */
class AttributeAccessException extends TextBase {
    AttributeAccessException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }
}
