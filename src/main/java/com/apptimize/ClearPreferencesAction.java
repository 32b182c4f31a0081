/*
 * A preference migration that removes every entry once the editor is committed: migrate only calls
 * clear and never commits itself.
 */
package com.apptimize;

import android.content.SharedPreferences;

class ClearPreferencesAction implements PreferenceMigration
{
    final SharedPreferenceStore store;
    
    ClearPreferencesAction(final SharedPreferenceStore store) {
        this.store = store;
    }
    
    @Override
    public void migrate(final SharedPreferences sharedPreferences, final SharedPreferences.Editor editor) {
        editor.clear();
    }
}
