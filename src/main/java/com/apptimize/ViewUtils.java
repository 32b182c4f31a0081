/*
 * Static helpers for Android views: finding the root view of an activity, dialog or popup window,
 * reading a root view's position on screen and testing whether a view is hidden. The warning
 * prefix for unsupported components is built once in the static initializer.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {
    private static final String prefix;

    private static final String TAG = ViewUtils.class.getSimpleName();

    public static int count = 0;

    public static View getRootView(Activity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }

    /**
     * Only Dialog and PopupWindow are handled; any other component, null included, is logged after
     * prefix and yields null.
     */
    public static View getRootViewOf(Object component) {
        if (component instanceof Dialog) {
            Dialog dialog = (Dialog) component;
            // A dialog is reached through its window's decor view, while a popup is reached
            // through its content view.
            return dialog.getWindow().getDecorView().getRootView();
        } else if (component instanceof PopupWindow) {
            PopupWindow popup = (PopupWindow) component;
            return popup.getContentView().getRootView();
        } else {
            LogHelper.logWarning(TAG, prefix + component);
            return null;
        }
    }

    public static Point getScreenLocation(View view) {
        int x = 0;
        int y = 0;
        // Only a root view gets its screen location, and any other view gives (0, 0);
        // getLocationOnScreen fills the two-slot array with x, then y.
        if (view == view.getRootView()) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
        }
        return new Point(x, y);
    }

    public static boolean isHidden(View view) {
        // True for both INVISIBLE and GONE, so only VISIBLE counts as shown.
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }

    static {
        // prefix is made by XORing each character with a key chosen by index % 5 and interning the
        // result.
        String encoded = "";
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 30;
            }

            chars[index] = (char)(current ^ key);
        }

        prefix = (new String(chars)).intern();
    }
}
