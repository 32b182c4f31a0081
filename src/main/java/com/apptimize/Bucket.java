package com.apptimize;

/** The user's allocation bucket in the phase being applied. */
final class Bucket {
    private final Integer value;

    Bucket(Integer value) {
        this.value = value;
    }

    static Integer _access$500(Bucket bucket) {
        return bucket.value;
    }
}
