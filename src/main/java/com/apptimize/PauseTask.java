/*
 * Forwards the pause to the tracker's reporting helper when run and keeps no state of its own.
 */
package com.apptimize;

/** The live session pauses: nothing more is sent until it resumes. */
final class PauseTask extends BaseTask {
    private final ViewTracker tracker;

    PauseTask(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.reportingHelper.pause();
    }
}
