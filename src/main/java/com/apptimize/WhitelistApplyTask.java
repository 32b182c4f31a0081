/*
 * Ensures the recorder's handler thread exists, then passes the whitelist set to flushPending, in
 * that order.
 */
package com.apptimize;

import java.util.Set;

class WhitelistApplyTask extends BaseTask {
    final Set whitelist;
    final EventRecorder recorder;

    WhitelistApplyTask(EventRecorder recorder, Set whitelist) {
        this.recorder = recorder;
        this.whitelist = whitelist;
    }

    @Override
    public void run() {
        EventRecorder.ensureHandlerThread(this.recorder);
        EventRecorder.flushPending(this.recorder, this.whitelist);
    }
}
