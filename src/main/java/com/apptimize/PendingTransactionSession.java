/*
 * Answers every read with an empty result: null, an empty list or zero. markSuccessful and end do
 * nothing, so callers can use the session like an open one.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/** The session handed out while the database is still being opened: it holds nothing yet. */
class PendingTransactionSession implements TransactionSession {
    final EventDatabase owner;

    PendingTransactionSession(EventDatabase owner) {
        this.owner = owner;
    }

    @Override
    public void markSuccessful() {
    }

    @Override
    public void end() {
    }

    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public List<JSONObject> getRows() {
        // Collections.emptyList cannot be modified, so callers must not add rows to the returned
        // list.
        return Collections.emptyList();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public JSONObject getLatestEvent() {
        return null;
    }
}
