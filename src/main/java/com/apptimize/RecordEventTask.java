package com.apptimize;

/** Records one event on the recorder's thread. */
class RecordEventTask extends BaseTask {
    final EventRecorder uploader;
    final Builder<?, ?> builder;
    final SyncMode mode;

    RecordEventTask(EventRecorder uploader, Builder<?, ?> builder, SyncMode mode) {
        this.uploader = uploader;
        this.builder = builder;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventRecorder.processEvent(uploader, builder, mode);
    }
}
