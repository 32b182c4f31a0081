/*
 * A preference migration that writes a fixed boolean under a fixed key and ignores the existing
 * preferences, so any earlier value is overwritten. It neither commits nor applies; the caller
 * owns the editor.
 */
package com.apptimize;

import android.content.SharedPreferences;

class BooleanPreferenceWriter implements PreferenceMigration {
    final SharedPreferenceStore settingsStore;
    final String key;
    final boolean value;

    BooleanPreferenceWriter(SharedPreferenceStore settingsStore, String key, boolean value) {
        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences existing, SharedPreferences.Editor editor) {
        editor.putBoolean(key, value);
    }
}
