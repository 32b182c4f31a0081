/*
 * When run, calls EventRecorder.loadState for the held recorder on the thread that runs the task.
 */
package com.apptimize;

/** Restores the recorder's sequence, time and session from the newest stored event. */
class LoadStateTask extends BaseTask {
    final EventRecorder recorder;

    LoadStateTask(EventRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        EventRecorder.loadState(recorder);
    }
}
