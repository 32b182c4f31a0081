/*
 * Produces a RuntimeException, or null, for a named test by running a TestErrorResolveTask on the
 * core dispatcher with this resolver and an empty reference, then returning what the reference
 * holds.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeTestErrorResolver extends ParseFlags<RuntimeException> {

    final ApptimizeTest test;
    final String testName;
    final ApptimizeOptions options;

    ApptimizeTestErrorResolver(ApptimizeTest test, String testName, ApptimizeOptions options) {
        this.test = test;
        this.testName = testName;
        this.options = options;
    }

    @Override
    public RuntimeException resolve() {
        // No initial value, so null is returned when the task records no exception before execute
        // returns; the exception is handed back to the caller, not thrown.
        final AtomicReference<RuntimeException> ref = new AtomicReference<RuntimeException>();
        Apptimize.core.getDispatcher().execute(new TestErrorResolveTask(this, ref));
        return ref.get();
    }

}
