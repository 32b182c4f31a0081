package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Small helpers of the config and network code: times, the device id, null-safe comparisons, stack traces. */
final class FileUtils {
    private static String deviceId;

    private FileUtils() {
    }

    /** Makes provider the active one and returns it. */
    static ConfigProvider setActive(AtomicReference<ConfigProvider> active, ConfigProvider provider) {
        active.set(provider);
        return provider;
    }

    /** Nanoseconds elapsed from start to now. */
    static long diffNanos(long start, long now) {
        return now - start;
    }

    static long currentTime() {
        return System.currentTimeMillis();
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    static boolean areEqual(Object a, Object b) {
        return equal(a, b);
    }

    static int countNonNull(Object... values) {
        int count = 0;
        for (Object value : values) {
            if (value != null) {
                count++;
            }
        }
        return count;
    }

    /** This install's id: made once and kept in the app's preferences. */
    static synchronized String getDeviceId() {
        if (deviceId == null) {
            ApptimizeContext core = Apptimize.core;
            if (core == null) {
                return "";
            }
            SharedPreferences prefs = core.context.getSharedPreferences(FileUtils.class.getName(), Context.MODE_PRIVATE);
            deviceId = prefs.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }

    static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    static String getPlatformVersion() {
        return Build.VERSION.RELEASE;
    }
}
