/*
 * Extends ApptimizeContext with the objects the parts share, held in package fields that other
 * code sets after construction, plus one AppContext built around this core. current() casts
 * Apptimize.core, so it assumes the running core is an Environment. getAppContext and getIdentity
 * both return the same AppContext instance.
 */
package com.apptimize;

import android.content.Context;

/** The core under the name most parts take: one object, created by setup and held in Apptimize.core. */
class Environment extends ApptimizeContext {
    private final AppContext appContext = new AppContext(this);
    EventSink eventSink;
    InvocationTracker invocationTracker;
    SyncCoordinator events;
    HostContext hostContext;
    ViewTracker viewTracker;

    ViewTracker getViewTracker() {
        return viewTracker;
    }

    Environment(Context context, String appKey, ApptimizeOptions options) {
        super(context, appKey, options);
    }

    /** The running core, as the parts that need its full type take it. */
    static Environment current() {
        return (Environment) Apptimize.core;
    }

    AppContext getAppContext() {
        return appContext;
    }

    /** Who the SDK computes results for. */
    AppContext getIdentity() {
        return appContext;
    }
}
