/*
 * Keeps an offset from the server's clock so that now() follows server time, and passes evaluated
 * events to an optional recorder.
 */
package com.apptimize;

import java.util.List;
import java.util.function.Consumer;

/**
 * The SDK's time base, kept in step with the server's time; it also holds the server's current
 * upload settings and hands the events of an evaluated config to the event recorder.
 */
class Clock {
    private volatile long offset;
    volatile Consumer<Builder<?, ?>> recorder;

    long now() {
        return System.currentTimeMillis() + offset;
    }

    long fromMillis(Long millis) {
        // Unboxes millis, so a null argument throws NullPointerException; the offset is added as
        // in now().
        return millis + offset;
    }

    String formatElapsed(long start) {
        // Example: with start 100 and now() at 350, this gives "250ms".
        return (now() - start) + "ms";
    }

    /** Takes the server's time, so that now() follows it. */
    void setTime(long serverTime) {
        // Example: a server time of 1500 while the local clock reads 1000 gives offset 500, so
        // now() returns local time plus 500.
        offset = serverTime - System.currentTimeMillis();
    }

    ExperimentState getExperimentState() {
        return ExperimentState.current();
    }

    void record(List<Builder<?, ?>> events) {
        // Read once into a local so that a concurrent change can't swap the recorder mid-loop;
        // with none set, the events are dropped.
        Consumer<Builder<?, ?>> recorder = this.recorder;
        if (recorder == null) {
            return;
        }
        for (Builder<?, ?> event : events) {
            recorder.accept(event);
        }
    }
}
