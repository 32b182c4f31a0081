/*
 * Operations the tracker runs on wrapped views. The three default methods are aliases: refresh,
 * update and dispatch forward to refreshChildren, refreshState and dispatchSuccess.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

/** A tracked view's node (the factory's wrappers). */
interface ViewNode extends TreeNode {
    void reload();

    void freeze();

    /**
     * Re-points the node at a new parent and position. The position may be null.
     */
    void update(TreeNode parent, Integer position);

    void refreshState();

    void refreshChildren();

    void propagateRefresh(boolean root, Set<TreeNode> alive);

    void collectDescendants(Set<TreeNode> set);

    void dispatchSuccess();

    void dispatchFailure();

    void onOverrideChanged(ViewAttribute property, Method getter);

    /** Re-reads the children (layout or hierarchy changed). */
    default void refresh() {
        refreshChildren();
    }

    /** Re-derives and applies the state. */
    default void update() {
        refreshState();
    }

    /** A click on the view: fires its success goals. */
    default void dispatch() {
        dispatchSuccess();
    }
}
