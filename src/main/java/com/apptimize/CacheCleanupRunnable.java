/*
 * Deletes cache files that are not needed. It maps each needed URI to its cache file name through
 * the downloader, then deletes the files in the cache directory whose names are not in that set.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class CacheCleanupRunnable extends BaseTask {
    final Set<URI> neededUris;
    final ImageDownloader fileCache;

    CacheCleanupRunnable(ImageDownloader fileCache, Set<URI> neededUris) {
        this.fileCache = fileCache;
        this.neededUris = neededUris;
    }

    @Override
    public void run() {
        boolean bypass = HostContext.bypassLoops;
        HashSet neededNames = new HashSet();
        Iterator<URI> it = this.neededUris.iterator();
        while (it.hasNext()) {
            neededNames.add(this.fileCache.fileNameFor(it.next()));
            if (bypass) {
                break;
            }
        }
        // Disk writes are allowed under StrictMode for the deletion loop, and the previous thread
        // policy is restored in finally even if listing or deleting throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            for (File file : ImageDownloader.directoryOf(this.fileCache.context).listFiles()) {
                if (!neededNames.contains(file.getName())) {
                    file.delete();
                }
                if (bypass) {
                    break;
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
