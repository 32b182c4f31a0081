/*
 * Unchecked, so it can pass through code that declares no exceptions.
 */
package com.apptimize;

/** A property value that can't be converted or applied. */
public class TextBase extends RuntimeException {
    public TextBase(String message) {
        super(message);
    }
}
