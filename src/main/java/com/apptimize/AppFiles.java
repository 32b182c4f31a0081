/*
 * Resolves files under the app's internal files directory and loads a TimestampedValue by running
 * a FileFlagReadTask on the context's storage executor, with or without writing it back. Disk
 * checks are relaxed for the calling thread only while each disk-touching call runs.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class AppFiles {
    public static final String TAG = AppFiles.class.getSimpleName();

    public static File getFilesDirUnchecked(Context context) {
        // Reads are allowed on this thread only while getFilesDir runs, and the finally block
        // restores the prior policy even if that call throws.
        StrictMode.ThreadPolicy prev = StrictMode.allowThreadDiskReads();
        try {
            return context.getFilesDir();
        } finally {
            StrictMode.setThreadPolicy(prev);
        }
    }

    public static File getFile(Context context, String filePath) {
        return new File(getFilesDirUnchecked(context), filePath);
    }

    public static TimestampedValue loadWithoutSaving(Context context, ApptimizeContext apptimizeContext, String filePath) {
        return loadInternal(context, apptimizeContext, filePath, false);
    }

    public static TimestampedValue loadAndSave(Context context, ApptimizeContext apptimizeContext, String filePath) {
        return loadInternal(context, apptimizeContext, filePath, true);
    }

    /**
     * The task gets the shared reference to fill in, and get() returns whatever it holds when
     * execute returns, so the result stays null if nothing was stored by then. Writes are allowed
     * around execute, which also covers an executor that runs the task inline.
     */
    private static TimestampedValue loadInternal(Context context, ApptimizeContext apptimizeContext, String filePath, boolean writeBack) {
        final AtomicReference<TimestampedValue> result = new AtomicReference<TimestampedValue>(null);
        StrictMode.ThreadPolicy prevThreadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            apptimizeContext.getStorageExecutor().execute(new FileFlagReadTask(context, filePath, result, writeBack));
        } finally {
            StrictMode.setThreadPolicy(prevThreadPolicy);
        }
        return result.get();
    }
}
