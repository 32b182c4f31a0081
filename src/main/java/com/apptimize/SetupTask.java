/*
 * Ensures the recorder's handler thread exists, then schedules the recorder if enabled, in that
 * order.
 */
package com.apptimize;

class SetupTask extends BaseTask {
    final EventRecorder recorder;

    SetupTask(EventRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        EventRecorder.ensureHandlerThread(this.recorder);
        EventRecorder.scheduleIfEnabled(this.recorder);
    }
}
