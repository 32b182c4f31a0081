package com.apptimize;

/** An entry of an io child: it keeps the id of its experiment. */
class l8 {
    long experimentId;

    void a(long experimentId) {
        this.experimentId = experimentId;
    }
}
