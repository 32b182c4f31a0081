/*
 * A TreeSet with natural element ordering that also keeps a reference to an event store.
 */
package com.apptimize;

import java.util.TreeSet;

class SortedEntrySet extends TreeSet {

    final EventStore eventStore;

    SortedEntrySet(final EventStore eventStore) {
        this.eventStore = eventStore;
    }

}
