/*
 * Has exactly two constants; no wire names or conversion are defined here.
 */
package com.apptimize;

/** Whether a node is excluded (ENABLED) or not (DISABLED). */
enum Outcome {
    ENABLED, DISABLED
}
