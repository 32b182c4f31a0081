/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.apptimize;

/** A change set command that can't be read. */
class CommandException extends Exception {
    CommandException(String message) {
        super(message);
    }
}
