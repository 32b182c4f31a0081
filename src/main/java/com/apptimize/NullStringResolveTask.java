/*
 * Reads the user id of the latest processed results and publishes it through the shared reference,
 * so a caller on another thread can read it after the task runs.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** On the SDK thread: the user id that the latest processed results were computed for, or null. */
class NullStringResolveTask extends BaseTask {
    final ApptimizeNullStringResolver resolver;
    final AtomicReference<String> ref;

    NullStringResolveTask(ApptimizeNullStringResolver resolver, AtomicReference<String> ref) {
        this.resolver = resolver;
        this.ref = ref;
    }

    @Override
    public void run() {
        final ExperimentSnapshot snapshot = ObjectResolveTask.currentSnapshot();
        // Each run overwrites the reference, so a missing snapshot clears any earlier id to null.
        ref.set(snapshot == null ? null : snapshot.getUserId());
    }
}
