/*
 * Resolves a string through a NullStringResolveTask on the core dispatcher, and carries no fields
 * of its own.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeNullStringResolver extends ParseFlags<String> {
    @Override
    public String resolve() {
        // Starts at null, so null comes back unless the task stores a value before execute
        // returns.
        final AtomicReference<String> ref = new AtomicReference<String>(null);
        Apptimize.core.getDispatcher().execute(new NullStringResolveTask(this, ref));
        return ref.get();
    }
}
