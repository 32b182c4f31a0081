/*
 * Runs a string-variable lookup on the SDK thread and hands the result back through a shared
 * AtomicReference, which the caller reads afterwards.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** On the SDK thread: the value of a string variable in the current results, or its default. */
class StringResolveTask extends BaseTask {
    final ApptimizeStringResolver resolver;
    final AtomicReference<String> ref;

    StringResolveTask(ApptimizeStringResolver resolver, AtomicReference<String> ref) {
        this.resolver = resolver;
        this.ref = ref;
    }

    @Override
    public void run() {
        final Object value = ObjectResolveTask.currentValue(VarKeyBuilder.build(ApptimizeVar.TYPE_STRING, null, resolver.varName));
        // A missing or non-string value leaves ref untouched, so it keeps the default the caller
        // put there.
        if (value instanceof String) {
            ref.set((String) value);
        }
    }
}
