/*
 * Holds the three arguments of EventRecorder.processEvent so the call can be queued as a BaseTask;
 * run forwards them unchanged.
 */
package com.apptimize;

/** Records one event on the recorder's thread. */
class RecordEventTask extends BaseTask {
    final EventRecorder recorder;
    final Builder<?, ?> builder;
    final SyncMode mode;

    RecordEventTask(EventRecorder recorder, Builder<?, ?> builder, SyncMode mode) {
        this.recorder = recorder;
        this.builder = builder;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventRecorder.processEvent(recorder, builder, mode);
    }
}
