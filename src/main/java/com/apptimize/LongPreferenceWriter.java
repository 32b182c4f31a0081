package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PreferenceMigration {
    final SharedPreferenceStore settingsStore;
    final String key;
    final long value;

    LongPreferenceWriter(SharedPreferenceStore settingsStoreEarly, String keyEarly, long valueEarly) {
        this.settingsStore = settingsStoreEarly;
        this.key = keyEarly;
        this.value = valueEarly;
    }

    @Override
    public void migrate(SharedPreferences existing, SharedPreferences.Editor newEditor) {
        newEditor.putLong(key, value);
    }
}
