package com.apptimize;

import java.net.URI;

class UriFetchRunnable extends BaseTask {
    final ImageDownloader fileCache;
    final URI uri;

    UriFetchRunnable(ImageDownloader fileCache, URI uri) {
        this.fileCache = fileCache;
        this.uri = uri;
    }

    @Override
    public void run() {
        this.fileCache.fetch(this.uri);
    }
}
