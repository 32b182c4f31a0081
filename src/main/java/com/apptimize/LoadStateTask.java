package com.apptimize;

/** Restores the recorder's sequence, time and session from the newest stored event. */
class LoadStateTask extends BaseTask {
    final EventRecorder uploader;

    LoadStateTask(EventRecorder uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        EventRecorder.loadState(uploader);
    }
}
