/*
 * Runs the registration on the SDK thread; the caller reads VarRegistry.register's result from ref
 * afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** On the SDK thread: registers a dynamic variable and gives back the canonical one. */
class VarResolveTask extends BaseTask {
    final ApptimizeVarResolver resolver;
    final AtomicReference<ApptimizeVar> ref;

    VarResolveTask(ApptimizeVarResolver resolver, AtomicReference<ApptimizeVar> ref) {
        this.resolver = resolver;
        this.ref = ref;
    }

    @Override
    public void run() {
        ref.set(VarRegistry.register(resolver.apptimizeVar));
    }
}
