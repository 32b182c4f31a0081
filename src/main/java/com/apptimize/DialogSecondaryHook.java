/*
 * Adds nothing to PopupWindowHook; only its constructor is defined.
 */
package com.apptimize;

/** Hook on a dialog window method: tells WindowHookManager's listeners the window is gone, as PopupWindowHook does. */
class DialogSecondaryHook extends PopupWindowHook {
    DialogSecondaryHook(WindowHookManager manager) {
        super(manager);
    }
}
