/*
 * ACTIVITY_START is the only constant, so every trigger is an activity start.
 */
package com.apptimize;

/** What makes the SDK evaluate the experiments tied to it. */
enum TriggerType {
    ACTIVITY_START
}
