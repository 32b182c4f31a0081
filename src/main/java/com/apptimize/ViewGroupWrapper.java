/*
 * Wraps a ViewGroup as a node whose children are rebuilt from the live group each time
 * collectChildren runs. Each child is wrapped by the factory together with its index. A
 * layout-change listener registered at construction lets the node react when the group lays out
 * again.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** A recycling list's node: its children are items by position, re-read when it lays out again. */
final class ViewGroupWrapper extends ViewElement {
    private final ViewWrapperFactory factory;

    ViewGroupWrapper(ViewGroup view, TreeNode parent, Integer index, ViewWrapperFactory factory) {
        super(view, parent, index, factory);
        this.factory = factory;
        // The view keeps a reference to the listener, and the listener to this node, so the node
        // stays reachable for as long as the view is.
        view.addOnLayoutChangeListener(new NodeHandler(this));
    }

    @Override
    protected List<ViewNode> collectChildren() {
        List<ViewNode> items = new ArrayList<>();
        // When the reference yields null, or a view that is not a group, the result is an empty
        // list rather than an error.
        View v = getViewRef().get();
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                items.add(factory.wrapListView(group.getChildAt(i), this, i));
            }
        }
        return items;
    }
}
