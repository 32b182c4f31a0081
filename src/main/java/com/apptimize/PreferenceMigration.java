package com.apptimize;

import android.content.SharedPreferences;

/**
 * Migration step for SharedPreferences.
 */
public interface PreferenceMigration {
    /**
     * Migrates stored preferences, writing through the given editor.
     */
    void migrate(SharedPreferences sharedPreferences, SharedPreferences.Editor editor);
}
