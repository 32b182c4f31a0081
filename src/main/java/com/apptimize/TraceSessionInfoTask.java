/*
 * Ticks do nothing while lastTime is nonzero. The first tick after it returns to 0 stamps it and
 * sends the session info.
 */
package com.apptimize;

import java.util.TimerTask;

import org.json.JSONException;

/** The trace file's one-second tick: after new entries (lastTime back at 0) it writes the session info once. */
class TraceSessionInfoTask extends TimerTask {
    @Override
    public void run() {
        if (Logger.lastTime != 0) {
            return;
        }
        // Stamped before sending, so a failed send is not retried until lastTime is reset.
        Logger.lastTime = System.currentTimeMillis();
        try {
            Logger.sendSessionInfo();
        } catch (JSONException | RuntimeException e) {
            LogHelper.unrecordedInfoWithThrowable(Logger.TAG, String.valueOf(Logger.lastTime), e);
        }
    }
}
