package com.apptimize;

import java.util.ArrayDeque;

/** Keeps the most recent log lines of the SDK. */
final class LogRecorder {
    static final int CAPACITY = 200;
    private static final ArrayDeque<String> lines = new ArrayDeque<>();

    private LogRecorder() {
    }

    static synchronized void record(String levelTag, String tag, String message, Throwable throwable) {
        if (lines.size() == CAPACITY) {
            lines.removeFirst();
        }
        lines.addLast(levelTag + "/" + tag + ": " + message + (throwable == null ? "" : "\n" + LogHelper.stackTraceOf(throwable)));
    }

}
