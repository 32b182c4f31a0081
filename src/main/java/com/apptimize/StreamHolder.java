/*
 * The static record writes to the current holder when one is set and does nothing otherwise. begin
 * and end bracket a callback by its class name, one line per call.
 */
package com.apptimize;

import java.io.Writer;

/** A trace of what the SDK runs (tasks, UI callbacks, marks), written when tracing is on; off by default. */
class StreamHolder {
    static final String logTag = "StreamHolder";
    static volatile StreamHolder current;
    static volatile StreamHolder monitor;
    Writer writer;
    Writer errorWriter;
    volatile boolean flushing;

    StreamHolder(Writer writer, Writer errorWriter) {
        this.writer = writer;
        this.errorWriter = errorWriter;
    }

    static void record(String mark) {
        StreamHolder holder = current;
        if (holder != null) {
            holder.write(mark);
        }
    }

    void begin(Object callback) {
        write("begin " + callback.getClass().getName());
    }

    void end() {
        write("end");
    }

    /**
     * A null writer turns writing off.
     */
    private void write(String line) {
        if (writer == null) {
            return;
        }
        // Locks the writer so lines from different threads do not interleave, and flushes each
        // line at once.
        synchronized (writer) {
            try {
                writer.write(line + "\n");
                writer.flush();
            } catch (Exception e) {
                // A failing write is logged and dropped, never thrown to the caller.
                LogHelper.unrecordedDebugWithThrowable(logTag, line, e);
            }
        }
    }
}
