/*
 * A one-constant enum: DEFAULT is the only setting a queue can be given.
 */
package com.apptimize;

/** Where a PendingTaskQueue runs its tasks. */
enum QueueConfig {
    DEFAULT
}
