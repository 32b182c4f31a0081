/*
 * A Scheduler whose fetch step becomes conditional once an entity tag has been stored.
 */
package com.apptimize;

import java.util.List;

/** The metadata scheduler that sends the stored entity tag, so that an unchanged config costs only a 304. */
class EtagSyncTask extends Scheduler {
    static final String TAG = EtagSyncTask.class.getSimpleName();

    EtagSyncTask(ApptimizeContext context, ApiClient apiClient, SessionStore sessionStore, SyncController controller, Clock clock) {
        super(context, apiClient, sessionStore, controller, clock);
    }

    @Override
    BaseTask fetchTask(List<String> urls, String urlsHash, String etag) {
        // With no stored tag, the base fetch runs unchanged and null is passed on. With a tag, an
        // EtagUrlFetchTask carries the tag and the URL list, and EtagCallback later reads the URL
        // hash from this scheduler.
        return etag == null ? super.fetchTask(urls, urlsHash, null) : new EtagUrlFetchTask(this, urls, etag);
    }
}
