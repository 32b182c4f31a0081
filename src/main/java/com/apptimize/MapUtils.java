/*
 * Compares two maps with equals, treating two nulls as equal.
 */
package com.apptimize;

import java.util.Map;

/** Null-safe map comparison. */
final class MapUtils {
    private MapUtils() {
    }

    static boolean areEqual(Map<?, ?> a, Map<?, ?> b) {
        return a == null ? b == null : a.equals(b);
    }
}
