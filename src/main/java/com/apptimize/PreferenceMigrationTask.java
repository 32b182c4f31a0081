/*
 * Opens the store's preferences, lets the migration read them and write through one editor, and
 * then commits that editor.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

/** Applies one edit step to the SDK's preferences and commits it. */
class PreferenceMigrationTask extends BaseTask {
    final SharedPreferenceStore store;
    final Context appContext;
    final PreferenceMigration migration;

    PreferenceMigrationTask(SharedPreferenceStore store, Context appContext, PreferenceMigration migration) {
        this.store = store;
        this.appContext = appContext;
        this.migration = migration;
    }

    @Override
    public void run() {
        // Disk writes are allowed on this thread only for the migration, because commit writes
        // synchronously. The finally block restores the previous policy even if migrate throws.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences preferences = store.getPreferences(appContext);
            SharedPreferences.Editor editor = preferences.edit();
            migration.migrate(preferences, editor);
            // commit rather than apply, so the write has finished by the time run returns.
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
