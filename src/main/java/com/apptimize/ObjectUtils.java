/*
 * Compares two references so that two nulls are equal and a single null is not.
 */
package com.apptimize;

/** Null-safe equality. */
final class ObjectUtils {
    private ObjectUtils() {
    }

    static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
