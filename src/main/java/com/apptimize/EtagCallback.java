/*
 * Builds a MetadataCallback from the fetch task's scheduler, passing along the scheduler's last
 * result and URL hash.
 */
package com.apptimize;

/** The answer to one conditional metadata request of an EtagUrlFetchTask. */
class EtagCallback extends MetadataCallback {
    EtagCallback(EtagUrlFetchTask task) {
        super(task.syncTask, task.syncTask.lastResult, task.syncTask.urlsHash);
    }
}
