/*
 * Passes log calls through to LogHelper: trace goes to verbose; debug, info, warn and error go to
 * their namesakes; notice and severe go to releaseInfo and releaseError.
 */
package com.apptimize;

/** Log calls of the rule engine, handed to LogHelper. */
final class Log {
    private Log() {
    }

    static void trace(String tag, String message) {
        LogHelper.logVerbose(tag, message);
    }

    static void debug(String tag, String message) {
        LogHelper.logDebug(tag, message);
    }

    static void info(String tag, String message) {
        LogHelper.logInfo(tag, message);
    }

    static void notice(String tag, String message) {
        LogHelper.releaseInfo(tag, message);
    }

    static void warn(String tag, String message) {
        LogHelper.logWarning(tag, message);
    }

    static void error(String tag, String message) {
        LogHelper.logError(tag, message);
    }

    static void severe(String tag, String message) {
        LogHelper.releaseError(tag, message);
    }

    /**
     * The throwable goes to logErrorWithThrowable, so exceptions always log at error level.
     */
    static void exception(String tag, String message, Throwable throwable) {
        LogHelper.logErrorWithThrowable(tag, message, throwable);
    }
}
