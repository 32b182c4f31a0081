/*
 * Each method passes this transaction's database to the owning EventDatabase.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

/** A write transaction on the event database: removes uploaded events, adds new ones and settings. */
class StoreTransaction extends SqliteTransactionSession {
    StoreTransaction(EventDatabase owner) {
        super(owner);
    }

    void delete(List<JSONObject> events) {
        owner.deleteEvents(database, events);
    }

    void insert(List<Constants> events) {
        owner.insertEvents(database, events);
    }

    void putString(String key, String value) {
        // Deletes before inserting, so after a put the key holds at most the one new value.
        owner.deleteSetting(database, key);
        owner.insertSetting(database, key, value);
    }
}
