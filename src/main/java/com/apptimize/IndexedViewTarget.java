/*
 * A view node whose binding comes from a cached method lookup on the view's class with an index,
 * in place of the position-based binding it would otherwise inherit. Setting a new index rebuilds
 * the node's state, so the new binding is used at once.
 */
package com.apptimize;

import android.view.View;

public class IndexedViewTarget extends ViewElement {
    private static final String key = decode("");

    private Integer index;

    public IndexedViewTarget(View view, TreeNode parent, Integer index, ViewWrapperFactory context) {
        // No position is passed up, because createTarget below reads index instead.
        super(view, parent, null, context);
        this.index = index;
        // State is built here, after index is assigned, because createTarget reads it and the
        // superclass constructor does not build state.
        refreshState();
    }

    public void setIndex(Integer index) {
        this.index = index;
        refreshState();
    }

    @Override
    protected Binding createTarget(View view) {
        return BindingCache.getCachedMethod(view.getClass(), key, index);
    }

    /**
     * Each char is XORed with a mask chosen by its index modulo 5, so index 6 uses 54. Running the
     * method on its own output gives back the input, and the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 17;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 78;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
