/*
 * Adds nothing to ActivityBindingList; the tracker and root binding pass straight through to it.
 */
package com.apptimize;

/** The bindings that say a fragment (or pager page) is shown. */
final class ObjectBindingList extends ActivityBindingList {
    ObjectBindingList(ViewTracker tracker, Binding root) {
        super(tracker, root);
    }
}
