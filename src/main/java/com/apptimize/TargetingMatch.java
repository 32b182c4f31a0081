/*
 * A two-valued outcome: MATCHED only when every rule matched.
 */
package com.apptimize;

/** Whether all of a node's targeting rules matched. */
enum TargetingMatch {
    MATCHED, NOT_MATCHED
}
