/*
 * Passed with each recorded event. SyncCoordinator.record(Builder) always passes DEFAULT.
 */
package com.apptimize;

/** When a recorded event is uploaded: with the next batch, or at once. */
enum SyncMode {
    DEFAULT, IMMEDIATE
}
