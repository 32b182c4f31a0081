/*
 * An immutable pair of ints; a bucket b lies inside when start <= b < end, so [0, 50) holds 0
 * through 49.
 */
package com.apptimize;

/** A half-open interval [start, end) of allocation buckets. */
final class Range {
    private final int start;
    private final int end;

    Range(int start, int end) {
        this.start = start;
        this.end = end;
    }

    int getStart() {
        return start;
    }

    int getEnd() {
        return end;
    }
}
