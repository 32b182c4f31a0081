/*
 * A single-method interface; the implementer decides which task runs and where.
 */
package com.apptimize;

/** Something that runs a task of its own when told. */
interface TaskOwner {
    void runTask();
}
