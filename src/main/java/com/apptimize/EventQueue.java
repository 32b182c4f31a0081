/*
 * A synchronized in-memory list that EventRecorder fills. uploadBatch copies it into a store
 * transaction and then clears it. scheduleUpload posts coordinator.upload to the coordinator's
 * executor until shutdown is called.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** The events recorded since the store was last written; they go to the store before each upload. */
class EventQueue {
    private final SyncCoordinator coordinator;
    final List<Constants> events = new ArrayList<>();
    /**
     * Volatile because shutdown and scheduleUpload run without the lock, possibly on different
     * threads.
     */
    private volatile boolean shutdown;

    EventQueue(SyncCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    synchronized void add(Constants event) {
        events.add(event);
    }

    synchronized int size() {
        return events.size();
    }

    synchronized void clear() {
        events.clear();
    }

    synchronized void writeTo(StoreTransaction transaction) {
        if (!events.isEmpty()) {
            // A copy is inserted, so later calls to add or clear do not change the list the
            // transaction holds; an empty queue inserts nothing.
            transaction.insert(new ArrayList<>(events));
        }
    }

    void scheduleUpload() {
        if (!shutdown) {
            coordinator.executor.execute(coordinator::upload);
        }
    }

    void shutdown() {
        shutdown = true;
    }
}
