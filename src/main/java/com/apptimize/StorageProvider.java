/*
 * Gives access to the database's session, store and adapter, and can reset it.
 */
package com.apptimize;

/** An environment's event database. */
interface StorageProvider {
    void resetDatabase();

    TransactionSession getStorage();

    EventSinkAdapter createAdapter();

    EventStore getStore();
}
