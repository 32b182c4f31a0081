/*
 * Reads a stored epoch-millisecond value from shared preferences and publishes it as a Date
 * through the shared AtomicReference, or publishes the given default instead. StrictMode is
 * relaxed to permit the disk access, and the previous thread policy is restored in finally.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

class DatePrefReader extends BaseTask {
    final Context appContext;
    final String key;
    final AtomicReference value;
    final Date defValue;
    final SharedPreferenceStore settingsStore;

    DatePrefReader(SharedPreferenceStore store, Context ctx, String prefKey, AtomicReference ref, Date defVal) {
        this.settingsStore = store;
        this.appContext = ctx;
        this.key = prefKey;
        this.value = ref;
        this.defValue = defVal;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            long time = this.settingsStore.getPreferences(this.appContext).getLong(this.key, 0);
            // A stored 0 and a missing key look the same, because 0 is the getLong default; both
            // cases publish defValue rather than a Date at the epoch.
            if (time != 0) {
                this.value.set(new Date(time));
            } else {
                this.value.set(this.defValue);
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
