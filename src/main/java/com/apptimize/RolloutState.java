/*
 * Each constant pairs an int code with a sampling fraction; only ACTIVE (1.0) and RUNNING (0.1)
 * have a nonzero share, so RUNNING samples about 1 session in 10. UNSET uses -1, and the others
 * use 0 to 4.
 */
package com.apptimize;

/** States of the staged rollout of the native layer: the code stored on disk, and the share of sessions sampled into it. */
enum RolloutState {
    UNSET(-1, 0.0), DEFAULT(0, 0.0), ACTIVE(1, 1.0), INACTIVE(2, 0.0), RUNNING(3, 0.1), SUSPENDED(4, 0.0);

    private final int value;
    private final double fraction;

    RolloutState(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
