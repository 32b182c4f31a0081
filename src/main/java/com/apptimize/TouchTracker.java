/*
 * Installs the click hook once, at construction. If View has no performClick method, only a
 * warning is logged and clicks go untracked.
 */
package com.apptimize;

import android.view.View;

/** Hooks View.performClick so that a click on a tracked view fires its success goals. */
final class TouchTracker {
    TouchTracker(ViewWrapperFactory factory) {
        try {
            FeatureFlags.registerHookIfAbsent(View.class.getMethod("performClick"), new NodeDispatcher(factory));
        } catch (NoSuchMethodException e) {
            LogHelper.logWarningWithThrowable(TouchTracker.class.getSimpleName(), View.class.getName(), e);
        }
    }
}
