/*
 * A binding list that always begins with the root binding it was built with, and that keeps the
 * tracker it belongs to.
 */
package com.apptimize;

import java.util.ArrayList;

/** The bindings that say an activity is shown (its root step). */
class ActivityBindingList extends ArrayList<Binding> {
    final ViewTracker tracker;

    ActivityBindingList(ViewTracker tracker, Binding root) {
        this.tracker = tracker;
        add(root);
    }
}
