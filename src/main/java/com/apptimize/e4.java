package com.apptimize;

/** The reconnect timer's step, run on the network client's thread. */
class e4 extends ConditionalStartTask {
    e4(ReconnectTimerTask timerTask) {
        super(timerTask.client);
    }
}
