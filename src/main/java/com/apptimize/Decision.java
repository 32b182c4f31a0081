/*
 * Two outcomes, MATCHED and NOT_MATCHED, with no fields or methods.
 */
package com.apptimize;

/** Whether a node's override rules matched. */
enum Decision {
    MATCHED, NOT_MATCHED
}
