package com.apptimize;

class ReportRunnable extends BaseTask {
    final FileCache fileCache;

    ReportRunnable(FileCache fileCache) {
        this.fileCache = fileCache;
    }

    @Override
    public void run() {
        this.fileCache.update();
    }
}
