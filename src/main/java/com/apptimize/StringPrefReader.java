/*
 * Reads a string preference into the shared AtomicReference, using defValue when the key is
 * absent, while StrictMode temporarily allows disk writes on the calling thread.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.util.concurrent.atomic.AtomicReference;

class StringPrefReader extends BaseTask {
    final Context appContext;
    final String key;
    final AtomicReference value;
    final String defValue;
    final SharedPreferenceStore settingsStore;

    /**
     * Unlike DatePrefReader, the reference comes before the context in the argument list.
     */
    StringPrefReader(SharedPreferenceStore store, AtomicReference ref, Context ctx, String prefKey, String defVal) {
        this.settingsStore = store;
        this.value = ref;
        this.appContext = ctx;
        this.key = prefKey;
        this.defValue = defVal;
    }

    @Override
    public void run() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // A stored empty string still replaces defValue; the finally block restores the thread
            // policy even if the read throws.
            this.value.set(this.settingsStore.getPreferences(this.appContext).getString(this.key, this.defValue));
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }
}
