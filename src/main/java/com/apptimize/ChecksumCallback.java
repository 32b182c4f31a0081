/*
 * A mutable map of event properties, filled in the constructor from the task's inner task and the
 * given process name under "name", "process", "messageChecksum" and "ownChecksum". The task
 * reference is kept alongside the entries.
 */
package com.apptimize;

import java.util.HashMap;

/** The properties of a checksum-mismatch event: which process saw which checksums. */
final class ChecksumCallback extends HashMap<String, Object> {
    final ChecksumMismatchTask task;

    ChecksumCallback(ChecksumMismatchTask task, String processName) {
        this.task = task;
        put("name", task.task.name);
        put("process", processName);
        put("messageChecksum", task.task.msgChecksum);
        put("ownChecksum", task.task.myChecksum);
    }
}
