/*
 * Static helpers: getDeviceId reads the global Apptimize.core, and the rest depend only on their
 * arguments or the platform.
 */
package com.apptimize;

import android.os.Build;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicReference;

/** Small helpers of the config and network code: times, the device id, null-safe comparisons, stack traces. */
final class FileUtils {
    private FileUtils() {
    }

    /** Makes provider the active one and returns it. */
    static ConfigProvider setActive(AtomicReference<ConfigProvider> active, ConfigProvider provider) {
        // The set happens before the return, so the returned provider is already visible through
        // active.
        active.set(provider);
        return provider;
    }

    /** Nanoseconds elapsed from start to now. */
    static long diffNanos(long start, long now) {
        // Plain subtraction, so argument order matters: diffNanos(100, 250) is 150.
        return now - start;
    }

    static long currentTime() {
        return System.currentTimeMillis();
    }

    static boolean equal(Object a, Object b) {
        // Null-safe: two nulls are equal, and null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }

    static boolean areEqual(Object a, Object b) {
        return equal(a, b);
    }

    static int countNonNull(Object... values) {
        // Counts only non-null arguments: countNonNull("a", null, 3) returns 2, and no arguments
        // return 0.
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    /** This install's id: the device's stored token. */
    static String getDeviceId() {
        ApptimizeContext core = Apptimize.core;
        // With no core set, this returns an empty string without calling ActivityFilter.
        return core == null ? "" : ActivityFilter.getStoredToken(core.context, core);
    }

    static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace writes the trace and its causes into the buffer returned below.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }
}
