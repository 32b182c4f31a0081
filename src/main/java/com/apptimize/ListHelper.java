/*
 * Detects RecyclerView and its subclasses by class name, so no compile-time reference to the
 * recycler library is needed.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/** Recognises recycling lists that are not AdapterViews (RecyclerView). */
final class ListHelper {
    private static final String RECYCLER = "androidx.recyclerview.widget.RecyclerView";
    private final ApptimizeContext context;

    ListHelper(ApptimizeContext context) {
        this.context = context;
    }

    static boolean isListView(View view) {
        if (!(view instanceof ViewGroup)) return false;
        // Walks the superclass chain up to Object, so custom subclasses also match. Only the exact
        // name matches.
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(RECYCLER)) return true;
        }
        return false;
    }
}
