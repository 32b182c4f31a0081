/*
 * An immutable value with final fields; owner and callback are passed in separately.
 */
package com.apptimize;

/** One list download: where from, and who takes the list. */
class UrlFetchStep {
    final StringLists owner;
    final String url;
    final StringLists callback;

    UrlFetchStep(StringLists owner, String url, StringLists callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }
}
