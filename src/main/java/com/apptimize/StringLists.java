/*
 * fetch starts one background download per URL on the shared pool. Each finished list is stored
 * under its URL, and only then do contains and getValue report it, so rules see a list once its
 * download is done. A failed download is only logged, and every map access holds the instance
 * lock.
 */
package com.apptimize;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The server-hosted string lists that targeting rules name by URL: downloads each one and offers it to
 * rule evaluation as a variable named by its URL.
 */
class StringLists implements VariableProvider {
    final Scheduler owner;
    private final Map<String, Set<String>> lists = new HashMap<>();

    StringLists(Scheduler owner) {
        this.owner = owner;
    }

    /** Downloads the lists at these URLs in the background. */
    void fetch(Collection<String> urls) {
        for (String url : urls) {
            // Each URL gets its own download, so a URL listed twice is fetched twice.
            SdkExecutors.background.execute(new FetchUrlTask(new UrlFetchStep(this, url, this)));
        }
    }

    synchronized void onComplete(String url, Set<String> list) {
        // A later result for the same URL replaces the earlier one.
        lists.put(url, list);
    }

    void onFailed(String url) {
        LogHelper.logWarning(LogTags.NETWORK, url);
    }

    @Override
    public synchronized boolean contains(String name) {
        return lists.containsKey(name);
    }

    @Override
    public synchronized Object getValue(String name) {
        return lists.get(name);
    }
}
