/*
 * Two shared log tags, each a class's simple name, set when this class loads.
 */
package com.apptimize;

/** Log tags shared by several classes. */
final class LogTags {
    static final String NETWORK = ApiClient.class.getSimpleName();
    static final String TAG = UrlCollector.class.getSimpleName();

    private LogTags() {
    }
}
