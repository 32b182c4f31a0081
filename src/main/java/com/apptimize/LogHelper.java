/*
 * Routes the SDK's log calls by level. Each public wrapper fixes a level and two flags: release
 * lets the message through when InternalSettings.debugLogging is off, under a replacement tag, and
 * unrecorded skips LogRecorder. The two private workers check debug logging, optionally record,
 * compare the level with the static threshold, offer the message to the installed monitor, and
 * otherwise write to android.util.Log with a per-level prefix taken from the strings table. The
 * threshold, monitor and consume flag are static state shared by all callers and set through
 * setLogLevel and setLogMonitor.
 */
package com.apptimize;

import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public class LogHelper {
    /**
     * Threshold compared by enum ordinal. When debug logging is off, a message reaches the monitor
     * or Logcat only if its level's ordinal is at least this one's.
     */
    private static ApptimizeOptions.LogLevel logLevel = ApptimizeOptions.LogLevel.VERBOSE;
    /**
     * Read once per log call through get(), so each call works with a single monitor reference.
     */
    private static AtomicReference<Apptimize.LogMonitor> monitor = new AtomicReference<>(null);
    /**
     * True only when a non-null monitor was installed with consumption requested. Logcat output is
     * then skipped for every message that passes the threshold.
     */
    private static boolean monitorConsumes = false;
    public static int sequence = 0;
    /**
     * Indexed table used by both workers. Indices 6 to 10 are prefixes for messages without a
     * throwable, 0 to 5 except 2 for messages with one, and 2 and 11 are release tags.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        // Filled during class initialization, so every entry exists before any log method can run.
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation of the stored strings
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position modulo 5; for example, character 7 has 7 % 5 = 2 and
            // uses key 24. Since XOR is its own inverse, applying the same keys again restores the
            // input.
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical pooled instance of the result.
        return new String(chars).intern();
    }

    public static void setLogLevel(ApptimizeOptions.LogLevel level) {
        logLevel = level;
    }

    public static void setLogMonitor(Apptimize.LogMonitor newMonitor, boolean consumetrue) {
        monitor.set(newMonitor);
        // Consumption is forced off when the monitor is null, so clearing the monitor always
        // restores Logcat output.
        monitorConsumes = consumetrue && newMonitor != null;
    }

    /**
     * Builds a parallel chain of plain Throwables through recursion on getCause(). Each copy keeps
     * only the message and at most the top stack frame, so a three-level cause chain becomes three
     * copies with at most one frame each. The original exception classes are not kept.
     */
    private static Throwable trimThrowable(Throwable t) {
        if (t == null) {
            return null;
        }
        Throwable ret = new Throwable(t.getMessage(), trimThrowable(t.getCause()));
        // An empty original trace is copied as an empty array, because indexing [0] would throw.
        if (t.getStackTrace().length == 0) {
            ret.setStackTrace(new StackTraceElement[0]);
        } else {
            ret.setStackTrace(new StackTraceElement[]{t.getStackTrace()[0]});
        }
        return ret;
    }

    public static String stackTraceOf(Throwable aThrowable) {
        return Log.getStackTraceString(aThrowable);
    }

    public static void logDebug(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message);
    }

    public static void logDebugWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, false, tag, message, throwable);
    }

    public static void logError(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message);
    }

    public static void logErrorWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, false, tag, message, throwable);
    }

    public static void logInfo(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, false, tag, message);
    }

    public static void logInfoWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, false, tag, message, throwable);
    }

    public static void logVerbose(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, false, false, tag, message);
    }

    public static void logWarning(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message);
    }

    public static void logWarningWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, false, tag, message, throwable);
    }

    /**
     * The release variants pass mustRelease=true. These messages still log when debug logging is
     * off, with their tag replaced.
     */
    public static void releaseDebug(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, false, tag, message);
    }

    public static void releaseError(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message);
    }

    public static void releaseErrorWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, false, tag, message, throwable);
    }

    public static void releaseInfo(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, false, tag, message);
    }

    public static void releaseInfoWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, true, false, tag, message, throwable);
    }

    public static void releaseVerbose(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void releaseWarning(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message);
    }

    public static void releaseWarningWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, false, tag, message, throwable);
    }

    /**
     * The unrecorded variants pass mustSkipCapture=true, so LogRecorder never sees these messages,
     * even though they may still reach the monitor or Logcat.
     */
    public static void unrecordedDebug(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message);
    }

    public static void unrecordedDebugWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.DEBUG, false, true, tag, message, throwable);
    }

    public static void unrecordedError(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message);
    }

    public static void unrecordedErrorWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, false, true, tag, message, throwable);
    }

    public static void unrecordedInfo(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, false, true, tag, message);
    }

    public static void unrecordedInfoWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.INFO, false, true, tag, message, throwable);
    }

    public static void unrecordedWarning(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message);
    }

    public static void unrecordedWarningWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, false, true, tag, message, throwable);
    }

    /**
     * These variants combine both flags: they can log with debug logging off, and they are never
     * recorded.
     */
    public static void releaseUnrecordedDebug(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.DEBUG, true, true, tag, message);
    }

    public static void releaseUnrecordedError(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message);
    }

    public static void releaseUnrecordedErrorWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.ERROR, true, true, tag, message, throwable);
    }

    public static void releaseUnrecordedInfo(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.INFO, true, true, tag, message);
    }

    public static void releaseUnrecordedVerbose(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void releaseUnrecordedWarning(String tag, String message) {
        logMessage(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message);
    }

    public static void releaseUnrecordedWarningWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(ApptimizeOptions.LogLevel.WARNING, true, true, tag, message, throwable);
    }

    /**
     * The monitor always receives the message when it is present. The return value only says
     * whether Logcat output should be suppressed.
     */
    private static boolean routeToMonitor(ApptimizeOptions.LogLevel level, String tag, String message, Throwable throwable) {
        Apptimize.LogMonitor m = monitor.get();
        if (m == null) {
            return false;
        }
        m.log(level, tag, message, throwable);
        return monitorConsumes;
    }

    private static void logMessage(ApptimizeOptions.LogLevel level, boolean mustRelease, boolean mustSkipCapture, String tag, String message) {
        // With debug logging off, a non-release message returns here, before recording. A release
        // message keeps going but under the fixed tag at strings[11].
        if (!InternalSettings.debugLogging) {
            if (!mustRelease) {
                return;
            }
            tag = strings[11];
        }
        // Recording happens before the threshold test, so LogRecorder also gets messages below the
        // threshold.
        if (!mustSkipCapture) {
            LogRecorder.record(level.getTag(), tag, message, null);
        }
        // Debug logging bypasses the threshold. Otherwise, with a threshold ordinal of 3, a
        // message of ordinal 2 fails 3 <= 2 and is only recorded, while ordinal 4 passes.
        if (InternalSettings.debugLogging || logLevel.ordinal() <= level.ordinal()) {
            if (routeToMonitor(level, tag, message, null)) {
                return;
            }
            // Each level writes through its matching Log method, with its own prefix placed before
            // the message.
            switch (level) {
                case VERBOSE:
                    Log.v(tag, strings[9] + message);
                    return;
                case DEBUG:
                    Log.d(tag, strings[8] + message);
                    return;
                case INFO:
                    Log.i(tag, strings[10] + message);
                    return;
                case WARNING:
                    Log.w(tag, strings[6] + message);
                    return;
                case ERROR:
                    Log.e(tag, strings[7] + message);
                    return;
                default:
                    return;
            }
        }
    }

    private static void logMessageWithThrowable(ApptimizeOptions.LogLevel level, boolean mustRelease, boolean mustSkipCapture, String tag, String message, Throwable throwable) {
        if (!InternalSettings.debugLogging) {
            if (!mustRelease) {
                return;
            }
            // The release tag here is strings[2], a different entry from the one used for messages
            // without a throwable.
            tag = strings[2];
        }
        // The throwable is trimmed only when FeatureFlags.hasActiveCalls() is true and debug
        // logging is off. The same chosen value then goes to the recorder, the monitor and Logcat
        // alike.
        Throwable logged = (!FeatureFlags.hasActiveCalls() || InternalSettings.debugLogging) ? throwable : trimThrowable(throwable);
        if (!mustSkipCapture) {
            LogRecorder.record(level.getTag(), tag, message, logged);
        }
        if (InternalSettings.debugLogging || logLevel.ordinal() <= level.ordinal()) {
            if (routeToMonitor(level, tag, message, logged)) {
                return;
            }
            // Prefixes come from a separate set of indices than in logMessage, so messages with a
            // throwable can be told apart in the output.
            switch (level) {
                case VERBOSE:
                    Log.v(tag, strings[3] + message, logged);
                    return;
                case DEBUG:
                    Log.d(tag, strings[5] + message, logged);
                    return;
                case INFO:
                    Log.i(tag, strings[0] + message, logged);
                    return;
                case WARNING:
                    Log.w(tag, strings[1] + message, logged);
                    return;
                case ERROR:
                    Log.e(tag, strings[4] + message, logged);
                    return;
                default:
                    return;
            }
        }
    }
}
