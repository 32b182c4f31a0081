/*
 * A task that reads the current value under the boolean key built from the resolver's name and
 * publishes it through an AtomicBoolean for the thread that waits on it.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

/** On the SDK thread: whether the current results turn the named feature flag on. */
class BooleanResolveTask extends BaseTask {
    final ApptimizeBooleanResolver resolver;
    final AtomicBoolean ref;

    BooleanResolveTask(ApptimizeBooleanResolver resolver, AtomicBoolean ref) {
        this.resolver = resolver;
        this.ref = ref;
    }

    @Override
    public void run() {
        // Boolean.TRUE.equals turns a null or non-Boolean value into false.
        ref.set(Boolean.TRUE.equals(ObjectResolveTask.currentValue(VarKeyBuilder.build(ApptimizeVar.TYPE_BOOLEAN, null, resolver.name))));
    }
}
