/*
 * Writes the current value of the integer variable named by the resolver into the shared
 * AtomicInteger that the caller reads.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/** On the SDK thread: the value of an integer variable in the current results, or its default. */
class IntResolveTask extends BaseTask {
    final ApptimizeIntResolver resolver;
    final AtomicInteger ref;

    IntResolveTask(ApptimizeIntResolver resolver, AtomicInteger ref) {
        this.resolver = resolver;
        this.ref = ref;
    }

    @Override
    public void run() {
        final Object value = ObjectResolveTask.currentValue(VarKeyBuilder.build(ApptimizeVar.TYPE_INTEGER, null, resolver.varName));
        // A null or non-numeric value leaves ref untouched, so it keeps the caller's default. A
        // Number is truncated by intValue, so 2.9 becomes 2.
        if (value instanceof Number) {
            ref.set(((Number) value).intValue());
        }
    }
}
