/*
 * Declares resolve(); each subclass returns its typed value from it.
 */
package com.apptimize;

/** Base of the resolvers: each computes one value for a public call. */
abstract class ParseFlags<T> {
    public abstract T resolve();
}
