/*
 * Resolves a string variable by name: an AtomicReference seeded with defaultValue goes, with this
 * resolver, to a StringResolveTask on the core dispatcher, and its contents are returned once
 * execute returns.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class ApptimizeStringResolver extends ParseFlags<String> {

    final String defaultValue;
    final String varName;
    final ApptimizeOptions options;

    ApptimizeStringResolver(String defaultValue, String varName, ApptimizeOptions options) {
        this.defaultValue = defaultValue;
        this.varName = varName;
        this.options = options;
    }

    @Override
    public String resolve() {
        final AtomicReference<String> ref = new AtomicReference<String>(defaultValue);
        Apptimize.core.getDispatcher().execute(new StringResolveTask(this, ref));
        return ref.get();
    }

}
