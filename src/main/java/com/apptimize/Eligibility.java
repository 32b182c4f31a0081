/*
 * Holds two flags that are set once in the constructor and never change afterwards; isEligible and
 * skipsSampling only return them, so an instance gives the same answers for its whole lifetime.
 */
package com.apptimize;

/** Whether this device may take part in the native rollout, and whether it skips the session sampling. */
final class Eligibility {
    private final boolean eligible;
    private final boolean skipsSampling;

    Eligibility(boolean eligible, boolean skipsSampling) {
        this.eligible = eligible;
        this.skipsSampling = skipsSampling;
    }

    boolean isEligible() {
        return eligible;
    }

    boolean skipsSampling() {
        return skipsSampling;
    }
}
