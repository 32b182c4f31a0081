package com.apptimize;

class SetupTask extends BaseTask {
    final EventUploader2 uploader;

    SetupTask(EventUploader2 uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        EventUploader2.prepareUpload(this.uploader);
        EventUploader2.scheduleIfEnabled(this.uploader);
    }
}
