/*
 * A migration step that writes one fixed long value under its key into the new editor, without
 * reading the existing preferences.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PreferenceMigration {
    final SharedPreferenceStore settingsStore;
    final String key;
    final long value;

    LongPreferenceWriter(SharedPreferenceStore settingsStore, String key, long value) {
        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences existing, SharedPreferences.Editor newEditor) {
        // This only stages the value; commit or apply on the editor is what persists it.
        newEditor.putLong(key, value);
    }
}
