/*
 * Resolves a boolean by handing a BooleanResolveTask and a shared AtomicBoolean to the core
 * dispatcher, then returning whatever the holder carries once execute returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicBoolean;

final class ApptimizeBooleanResolver extends ParseFlags<Boolean> {

    final String name;
    final ApptimizeOptions options;

    ApptimizeBooleanResolver(String name, ApptimizeOptions options) {
        this.name = name;
        this.options = options;
    }

    @Override
    public Boolean resolve() {
        // Starts at false, which is what the caller gets if the task has not set the holder by
        // then.
        final AtomicBoolean ref = new AtomicBoolean(false);
        Apptimize.core.getDispatcher().execute(new BooleanResolveTask(this, ref));
        return ref.get();
    }

}
