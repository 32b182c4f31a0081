/*
 * Builds a short positional JSON array from a ViewGroup's runtime class and its children.
 */
package com.apptimize;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.json.JSONArray;

/** How a ViewGroup lays its children out, for the dashboard: its class and, for a LinearLayout, its orientation. */
final class LayoutInfo {
    private LayoutInfo() {
    }

    static JSONArray describe(ViewGroup group) {
        // Entries are positional: class name, child count, then orientation for a LinearLayout
        // only. Readers must accept two or three entries, e.g. ["android.widget.LinearLayout", 3,
        // 1].
        JSONArray json = new JSONArray().put(group.getClass().getName()).put(group.getChildCount());
        if (group instanceof LinearLayout) {
            json.put(((LinearLayout) group).getOrientation());
        }
        return json;
    }
}
