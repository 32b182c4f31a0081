package com.apptimize;

/** The reconnect timer's step, run on the network client's thread. */
class e4 extends ConditionalStartTask {
    e4(ka timerTask) {
        super(timerTask.this$0);
    }
}
