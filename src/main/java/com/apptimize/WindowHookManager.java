/*
 * Installs hooks on PopupWindow and Dialog methods while a session is active. The constructor
 * stores the context and runs both hook setups. Each setup looks up two declared methods by names
 * kept in encodedStrings and registers a hook object carrying this manager for each one. It then
 * calls FeatureFlags.releaseEngine whether setup succeeds or fails. addListener fills the listener
 * list held on this manager.
 */
package com.apptimize;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class WindowHookManager {
    /**
     * Context whose event reporter records hook failures.
     */
    private ApptimizeContext manager;

    static final String TAG = WindowHookManager.class.getSimpleName();

    public WindowHookManager(ActivityDispatcher taskRunner, ApptimizeContext manager) {
        this.manager = manager;
    
        // Popup hooks are tried before dialog hooks; each setup catches its own lookup failure, so
        // one failing does not stop the other.
        hookPopupWindow();
        hookDialog();
    }

    /**
     * Listeners are kept in insertion order, and one added twice appears twice.
     */
    List<WindowListener> listeners = new ArrayList<>();

    public void addListener(WindowListener listener) {
        listeners.add(listener);
    }

    private void hookPopupWindow() {
        // With no active session nothing is hooked and releaseEngine is not called, because the
        // return comes before the try.
        if (!FeatureFlags.isSessionActive()) {
            return;
        }
        try {
            // getDeclaredMethod finds only methods PopupWindow itself declares, of any access, not
            // inherited ones; this one takes a WindowManager.LayoutParams argument.
            Method popupMethodWithParams = PopupWindow.class.getDeclaredMethod(
                    encodedStrings[2],
                    WindowManager.LayoutParams.class);
            FeatureFlags.registerHookIfAbsent(popupMethodWithParams, new PopupWindowParamsHook(this));

            // If the first lookup throws, this lookup and its registration are skipped.
            Method popupMethod = PopupWindow.class.getDeclaredMethod(encodedStrings[0]);
            FeatureFlags.registerHookIfAbsent(popupMethod, new PopupWindowHook(this));

        } catch (NoSuchMethodException e) {
            // A missing method is reported as HOOK_FAILURE and also logged with its exception.
            manager.getEventReporter().report(SdkEventType.HOOK_FAILURE, e);
            LogHelper.logErrorWithThrowable(TAG, encodedStrings[1], e);
        } 
        finally {
            // Runs after success and after a NoSuchMethodException, and also before any other
            // exception propagates.
            FeatureFlags.releaseEngine();
        }
    }

    private void hookDialog() {
        if (!FeatureFlags.isSessionActive()) {
            return;
        }

        try {
            // Dialog methods are looked up by name with no parameters, again only among those
            // Dialog itself declares.
            Method primaryDialogMethod = Dialog.class.getDeclaredMethod(encodedStrings[5]);
            FeatureFlags.registerHookIfAbsent(primaryDialogMethod, new DialogPrimaryHook(this));

            Method secondaryDialogMethod =  Dialog.class.getDeclaredMethod(encodedStrings[4]);
            FeatureFlags.registerHookIfAbsent(secondaryDialogMethod, new DialogSecondaryHook(this));
        } catch (NoSuchMethodException e) {
            manager.getEventReporter().report(SdkEventType.HOOK_FAILURE, e);
            LogHelper.logErrorWithThrowable(TAG, encodedStrings[3], e);
        } finally {
            FeatureFlags.releaseEngine();
        }
    }

    /**
     * Six strings used by the hook code: method names at 0, 2, 4 and 5 and log messages at 1 and
     * 3.
     */
    private static final String[] encodedStrings;

    static {
        // Each string is XORed per character with a key chosen by index % 5 and interned at the
        // same index; static fields initialize before any constructor runs, so the names are ready
        // when the hooks are set up.
        String[] encoded = {"", "", "", "", "", ""};
        encodedStrings = new String[encoded.length];
        for (int stringIndex = 0; stringIndex < encoded.length; stringIndex++) {
            char[] chars = encoded[stringIndex].toCharArray();
            int length = chars.length;

            for (int index = 0; length > index; ++index) {
                char current = chars[index];
                byte key;
                switch (index % 5) {
                    case 0:
                        key = 71;
                        break;
                    case 1:
                        key = 95;
                        break;
                    case 2:
                        key = 15;
                        break;
                    case 3:
                        key = 123;
                        break;
                    default:
                        key = 122;
                }

                chars[index] = (char) (current ^ key);
            }

            encodedStrings[stringIndex] = (new String(chars)).intern();
        }
    }
}
