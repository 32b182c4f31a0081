/*
 * Runs when the hooked popup method is called: the popup is wrapped in a ViewHandle and reported
 * gone to each of the manager's listeners, in list order.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Hook on a popup window method: tells WindowHookManager's listeners the window is gone. */
class PopupWindowHook extends ProxyMethodHandler {
    final WindowHookManager manager;

    PopupWindowHook(WindowHookManager manager) {
        this.manager = manager;
    }

    @Override
    public void invoke(Method proxyMethod, Object target, Object[] args) {
        // One handle is shared by all listeners for this call.
        ViewHandle handle = new ViewHandle(target);
        for (WindowListener listener : manager.listeners) {
            listener.onWindowGone(handle);
        }
    }
}
