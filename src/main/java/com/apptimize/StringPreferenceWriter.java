/*
 * A preference migration that stages one fixed string under one fixed key. migrate never reads the
 * existing preferences, so the staged value replaces whatever that key held.
 */
package com.apptimize;

import android.content.SharedPreferences;

class StringPreferenceWriter implements PreferenceMigration {
    final SharedPreferenceStore settingsStore;
    final String key;
    final String value;

    StringPreferenceWriter(SharedPreferenceStore settingsStore, String key, String value) {
        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences existing, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
