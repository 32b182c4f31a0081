/*
 * Stages its string on the editor without reading the existing preferences. The value is persisted
 * only when the editor's owner applies or commits it.
 */
package com.apptimize;

import android.content.SharedPreferences;

/** Stores ActivityFilter's single stored value. */
class StringValueSetter implements PreferenceMigration {
    final String value;

    StringValueSetter(String value) {
        this.value = value;
    }

    @Override
    public void migrate(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        editor.putString(ActivityFilter.stringTable[51], value);
    }
}
