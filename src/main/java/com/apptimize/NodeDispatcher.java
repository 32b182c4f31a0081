/*
 * Proxy handler that, when the hooked target is a View the factory tracks, posts a
 * NodeDispatchRunnable for its node through the factory's dispatcher.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** Hook callback for View.performClick: the clicked tracked view fires its success goals. */
final class NodeDispatcher extends ProxyMethodHandler {
    private final ViewWrapperFactory factory;

    NodeDispatcher(ViewWrapperFactory factory) {
        this.factory = factory;
    }

    @Override
    public void invoke(Method proxyMethod, Object target, Object[] args) {
        // Non-views and untracked views give null and are ignored.
        ViewNode node = target instanceof View ? factory.getWrapper((View) target) : null;
        if (node != null) {
            factory.getDispatcher().postToView((View) target, new NodeDispatchRunnable(this, node));
        }
    }
}
