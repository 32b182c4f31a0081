/*
 * Builds one NodeUpdater and registers it at construction as the hook on View.setVisibility(int),
 * through registerHookIfAbsent.
 */
package com.apptimize;

import android.view.View;

/** Hooks View.setVisibility so that a tracked view shown or hidden re-applies its state. */
final class PageTracker {
    PageTracker(ViewWrapperFactory factory) {
        try {
            FeatureFlags.registerHookIfAbsent(View.class.getMethod("setVisibility", int.class), new NodeUpdater(factory));
        } catch (NoSuchMethodException e) {
            LogHelper.logWarningWithThrowable(PageTracker.class.getSimpleName(), View.class.getName(), e);
        }
    }
}
