/*
 * Reads one boolean from the store's shared preferences, falling back to defValue, and publishes
 * it as a Boolean through the shared AtomicReference so the code that created the task can read
 * the result afterwards.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class BooleanPrefReader extends BaseTask {
    final Context appContext;
    final boolean defValue;
    final String key;
    final AtomicReference value;
    final SharedPreferenceStore settingsStore;

    BooleanPrefReader(SharedPreferenceStore settingsStore, AtomicReference value, Context appContext, String key, boolean defValue) {
        this.settingsStore = settingsStore;
        this.value = value;
        this.appContext = appContext;
        this.key = key;
        this.defValue = defValue;
    }

    @Override
    public void run() {
        // Disk reads are allowed for this read only; the finally block restores the earlier policy
        // even if the read throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
        try {
            this.value.set(Boolean.valueOf(this.settingsStore.getPreferences(this.appContext).getBoolean(this.key, this.defValue)));
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
