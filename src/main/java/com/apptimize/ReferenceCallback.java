/*
 * Runs as a PreferenceMigration: it reads the stored token, generates a random UUID when none is
 * stored and queues it on the editor, then publishes the value through the shared AtomicReference.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the app's persistent token, creating and storing one the first time. */
class ReferenceCallback implements PreferenceMigration {
    final AtomicReference<String> token;

    ReferenceCallback(AtomicReference<String> token) {
        this.token = token;
    }

    @Override
    public void migrate(SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
        String key = ActivityFilter.stringTable[11];
        String value = sharedPreferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            // The value is only queued here; it reaches storage when the caller commits or applies
            // this editor.
            editor.putString(key, value);
        }
        // The token is set in both cases, so readers get either the stored value or the new one.
        token.set(value);
    }
}
