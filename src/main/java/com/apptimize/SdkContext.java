/*
 * Lets a part queue a task and ask whether stack traces are to be cached.
 */
package com.apptimize;

/** What a part needs of the core while the SDK starts: tasks to run once it has started. */
interface SdkContext {
    void addTask(BaseTask task);

    boolean shouldCacheStackTraces();
}
