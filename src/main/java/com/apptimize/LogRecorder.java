/*
 * Sends each log line to the scheduler's config cache when the static core exists and its
 * scheduler is a Scheduler; otherwise the line is dropped.
 */
package com.apptimize;

/** Hands each log line of the SDK to the start's config cache, which writes it at release level on listed devices. */
final class LogRecorder {
    private LogRecorder() {
    }

    static void record(String levelTag, String tag, String message, Throwable throwable) {
        ApptimizeContext core = Apptimize.core;
        Dispatcher scheduler = core == null ? null : core.scheduler;
        // The instanceof test also covers a null core or scheduler. levelTag must exactly match a
        // LogLevel constant name, or valueOf throws.
        if (scheduler instanceof Scheduler) {
            ((Scheduler) scheduler).configCache.logMessage(ApptimizeOptions.LogLevel.valueOf(levelTag), tag,
                    message + (throwable == null ? "" : "\n" + LogHelper.stackTraceOf(throwable)));
        }
    }
}
