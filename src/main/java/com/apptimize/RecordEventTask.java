package com.apptimize;

/** Records one event on the recorder's thread. */
class RecordEventTask extends BaseTask {
    final EventUploader2 uploader;
    final Builder<?, ?> builder;
    final SyncMode mode;

    RecordEventTask(EventUploader2 uploader, Builder<?, ?> builder, SyncMode mode) {
        this.uploader = uploader;
        this.builder = builder;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventUploader2.processEvent(uploader, builder, mode);
    }
}
