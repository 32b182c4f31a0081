/*
 * Wraps a bucket number that may be null; getValue throws NullPointerException if the bucket
 * itself is null.
 */
package com.apptimize;

/** The user's allocation bucket in the phase being applied. */
final class Bucket {
    private final Integer value;

    Bucket(Integer value) {
        this.value = value;
    }

    static Integer getValue(Bucket bucket) {
        return bucket.value;
    }
}
