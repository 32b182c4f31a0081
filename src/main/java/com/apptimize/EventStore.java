/*
 * Gives the recorder access to the event database: sessions from its storage, fresh transactions
 * and a one-call string write.
 */
package com.apptimize;

/** The event recorder's view of its database: read sessions, write transactions and stored settings. */
class EventStore {
    private final EventDatabase database;

    EventStore(EventDatabase database) {
        this.database = database;
    }

    TransactionSession openSession() {
        return database.getStorage();
    }

    StoreTransaction beginTransaction() {
        return new StoreTransaction(database);
    }

    void putString(String key, String value) {
        StoreTransaction transaction = beginTransaction();
        try {
            transaction.putString(key, value);
            // Reached only if putString returns normally; the finally still ends the transaction
            // when it throws.
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }
}
