/*
 * Resolves an arbitrary object for an ApptimizeVar by running an ObjectResolveTask on the core
 * dispatcher with this resolver and a shared reference, then returning the reference's value.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeObjectResolver extends ParseFlags {

    final Object defaultValue;
    final ApptimizeVar apptimizeVar;
    final ApptimizeOptions options;

    ApptimizeObjectResolver(Object defaultValue, ApptimizeVar apptimizeVar, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.apptimizeVar = apptimizeVar;
        this.options = options;
    }

    @Override
    public Object resolve() {
        // Seeded with defaultValue, which is returned if the task writes nothing before execute
        // returns.
        final AtomicReference<Object> ref = new AtomicReference<Object>(defaultValue);
        Apptimize.core.getDispatcher().execute(new ObjectResolveTask(this, ref));
        return ref.get();
    }
}
