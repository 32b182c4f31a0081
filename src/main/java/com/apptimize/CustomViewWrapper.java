/*
 * ViewElement that registers a ViewNodeHandler for its view's attach and detach events as soon as
 * it is constructed.
 */
package com.apptimize;

import android.view.View;

/** A pager's node: its pages come and go, so it re-reads its children when attached again. */
final class CustomViewWrapper extends ViewElement {
    CustomViewWrapper(View view, TreeNode parent, Integer index, ViewWrapperFactory factory) {
        super(view, parent, index, factory);
        view.addOnAttachStateChangeListener(new ViewNodeHandler(this));
    }
}
