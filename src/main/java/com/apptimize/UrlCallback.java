/*
 * Binds the callback, at construction, to the task's scheduler, that scheduler's lastResult and
 * the task's urlsHash.
 */
package com.apptimize;

/** The answer to one metadata request of a UrlFetchTask. */
class UrlCallback extends MetadataCallback {
    UrlCallback(UrlFetchTask task) {
        super(task.scheduler, task.scheduler.lastResult, task.urlsHash);
    }
}
