/*
 * Recognizes pagers by walking the view's class chain for the ViewPager class name, so subclasses
 * match without any reference to the class itself. It passes each tagged page of a pager to every
 * registered ResourceListener, with the page's child index.
 */
package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Pagers (ViewPager) whose pages are fragments; tells the resource listeners which fragment a page shows. */
final class AdapterHelper {
    private static final String PAGER = "androidx.viewpager.widget.ViewPager";
    private final ViewWrapperFactory factory;
    private final ClassLoader loader;
    private final ApptimizeContext context;
    /**
     * Copy-on-write, so a listener can be added while prepare is iterating.
     */
    private final List<ResourceListener> listeners = new CopyOnWriteArrayList<>();

    AdapterHelper(ViewWrapperFactory factory, ClassLoader loader, ApptimizeContext context) {
        this.factory = factory;
        this.loader = loader;
        this.context = context;
    }

    static boolean isSupported(View view) {
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(PAGER)) return true;
        }
        return false;
    }

    /** A pager's page view carries its fragment as a tag (set by the pager's adapter); pass it on. */
    void prepare(View view) {
        if (!isSupported(view) || !(view instanceof android.view.ViewGroup)) return;
        android.view.ViewGroup pager = (android.view.ViewGroup) view;
        // The index handed on is the page's child position inside the pager, not an adapter
        // position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            Object tag = page.getTag();
            if (tag != null) {
                for (ResourceListener l : listeners) l.onPage(tag, page, i);
            }
        }
    }

    void addResourceListener(ResourceListener listener) {
        listeners.add(listener);
    }
}
