/*
 * Resolves an integer for a named variable by passing this resolver and an AtomicInteger to an
 * IntResolveTask run through the core dispatcher.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

final class ApptimizeIntResolver extends ParseFlags<Integer> {

    final int defaultValue;
    final String varName;
    final ApptimizeOptions options;

    ApptimizeIntResolver(int defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public Integer resolve() {
        // Seeded with defaultValue, so the caller gets the default back when the task leaves the
        // holder untouched before execute returns.
        final AtomicInteger ref = new AtomicInteger(defaultValue);
        Apptimize.core.getDispatcher().execute(new IntResolveTask(this, ref));
        return ref.get();
    }

}
