package com.apptimize;

class SetupTask extends BaseTask {
    final EventRecorder uploader;

    SetupTask(EventRecorder uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        EventRecorder.prepareUpload(this.uploader);
        EventRecorder.scheduleIfEnabled(this.uploader);
    }
}
