/*
 * Builds an ActivityLifecycleTracker for the application and hands it back through the
 * AtomicReference, so the scheduling code can read it once the task has run.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitTask extends BaseTask {
    final Context context;
    final AtomicReference trackerReference;
    final Context appContext;
    final Dispatcher dispatcher;

    ManagerInitTask(Context appContext, Context context, Dispatcher dispatcher, AtomicReference trackerReference) {
        this.appContext = appContext;
        this.context = context;
        this.dispatcher = dispatcher;
        this.trackerReference = trackerReference;
    }

    @Override
    public void run() {
        // appContext must be an Application or the cast throws ClassCastException; the class
        // loader is taken from the other context.
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker((Application) this.appContext, this.context.getClassLoader(), this.dispatcher);
        this.trackerReference.set(tracker);
    }
}
