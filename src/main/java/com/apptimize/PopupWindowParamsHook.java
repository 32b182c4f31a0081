/*
 * Runs when the hooked popup method is called and reports the popup as shown to each of the
 * manager's listeners, together with its content view.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Hook on a popup window method: tells WindowHookManager's listeners the window is shown. */
class PopupWindowParamsHook extends ProxyMethodHandler {
    final WindowHookManager manager;

    PopupWindowParamsHook(WindowHookManager manager) {
        this.manager = manager;
    }

    @Override
    public void invoke(Method proxyMethod, Object target, Object[] args) {
        ViewHandle handle = new ViewHandle(target);
        for (WindowListener listener : manager.listeners) {
            // target is cast to PopupWindow, so this hook must only be attached to PopupWindow
            // methods; each listener gets the content view as it is at that moment.
            listener.onWindowShown(handle, ((android.widget.PopupWindow) target).getContentView());
        }
    }
}
