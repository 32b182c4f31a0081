/*
 * Wraps an AdapterView so that its child nodes are the visible item views, each wrapped with its
 * adapter position. It registers a data-set observer so data changes trigger a re-index.
 */
package com.apptimize;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/** An AdapterView's node: its children are list items, identified by adapter position. */
final class AdapterViewWrapper extends ViewElement implements AdapterViewNode {
    private final ViewWrapperFactory factory;
    private Adapter observed;

    AdapterViewWrapper(AdapterView<?> view, TreeNode parent, Integer index, ViewWrapperFactory factory) {
        super(view, parent, index, factory);
        this.factory = factory;
    }

    @Override
    protected List<ViewNode> collectChildren() {
        List<ViewNode> items = new ArrayList<>();
        View v = getViewRef().get();
        if (!(v instanceof AdapterView)) {
            return items;
        }
        AdapterView<?> list = (AdapterView<?>) v;
        Adapter adapter = list.getAdapter();
        // A new adapter is observed once; meeting the same adapter on a later refresh does not
        // register it again.
        if (adapter != null && adapter != observed) {
            observed = adapter;
            adapter.registerDataSetObserver(new AdapterViewHandler(this, list));
        }
        int first = list.getFirstVisiblePosition();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the visible rows are children: with first visible position 40, child 0 is
            // position 40 and child 2 is position 42.
            items.add(factory.wrapListView(list.getChildAt(i), this, first + i));
        }
        return items;
    }
}
