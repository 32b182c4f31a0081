package com.apptimize;

/** Restores the recorder's sequence, time and session from the newest stored event. */
class LoadStateTask extends BaseTask {
    final EventUploader2 uploader;

    LoadStateTask(EventUploader2 uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        EventUploader2.loadState(uploader);
    }
}
