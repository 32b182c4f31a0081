/*
 * Behaves exactly like ActivityBindingList, passing the tracker and root binding straight through.
 */
package com.apptimize;

/** The bindings that say a dialog or popup is shown. */
final class ViewBindingList extends ActivityBindingList {
    ViewBindingList(ViewTracker tracker, Binding root) {
        super(tracker, root);
    }
}
