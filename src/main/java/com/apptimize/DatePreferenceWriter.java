/*
 * Preference migration that stores a date as epoch milliseconds under its key. It only stages the
 * value in the given editor and reads nothing from the existing preferences.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.Date;

class DatePreferenceWriter implements PreferenceMigration {
    final SharedPreferenceStore settingsStore;
    final String key;
    final Date value;

    DatePreferenceWriter(SharedPreferenceStore settingsStore, String key, Date value) {
        this.settingsStore = settingsStore;
        this.key = key;
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences existing, SharedPreferences.Editor editor) {
        // A null date throws NullPointerException here.
        editor.putLong(key, value.getTime());
    }
}
