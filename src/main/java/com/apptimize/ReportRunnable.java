/*
 * Defers a call to the image downloader's update.
 */
package com.apptimize;

class ReportRunnable extends BaseTask {
    final ImageDownloader fileCache;

    ReportRunnable(ImageDownloader fileCache) {
        this.fileCache = fileCache;
    }

    @Override
    public void run() {
        this.fileCache.update();
    }
}
