/*
 * Reads one long from the store's shared preferences, falling back to defValue, and publishes it
 * as a Long through the shared AtomicReference for the code that created the task.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class LongPrefReader extends BaseTask {
    final Context appContext;
    final long defValue;
    final String key;
    final AtomicReference value;
    final SharedPreferenceStore settingsStore;

    LongPrefReader(SharedPreferenceStore settingsStore, AtomicReference value, Context appContext, String key, long defValue) {
        this.settingsStore = settingsStore;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed only for this read; the finally block puts back the earlier
        // policy whether or not getLong throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(Long.valueOf(this.settingsStore.getPreferences(this.appContext).getLong(this.key, this.defValue)));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
