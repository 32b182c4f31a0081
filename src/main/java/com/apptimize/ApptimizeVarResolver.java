/*
 * Looks up an ApptimizeVar through a VarResolveTask on the core dispatcher, returning null unless
 * the task fills the shared reference before execute returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeVarResolver extends ParseFlags {

    final ApptimizeVar apptimizeVar;

    ApptimizeVarResolver(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar resolve() {
        final AtomicReference<ApptimizeVar> ref = new AtomicReference<ApptimizeVar>();
        Apptimize.core.getDispatcher().execute(new VarResolveTask(this, ref));
        return ref.get();
    }

}
