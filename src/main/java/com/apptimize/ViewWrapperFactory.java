/*
 * Maps Android views to ViewNode wrappers, choosing a wrapper class from the view's type. Each
 * result is cached in a weak map, so a view is wrapped once and later calls only update its parent
 * and index. The factory creates and owns the scroll, list, touch, page and adapter helpers and
 * passes itself to those that call back into it. wrap is the general entry point, and wrapListView
 * forces an IndexedViewTarget for views inside lists. The static disabled flag, read at the start
 * of wrap, decides whether a specialised wrapper is cached or the view falls through to a plain
 * ViewElement.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewWrapperFactory {
    private static final String[] LOOKUP = {"CĵĴŪįŗĤġģġĢĤġ", "sġĖįĖĩıĉĞŊĨŎĶĪİŉĖġŏĨįıĞısŀŏĞŉ"};
    private static final String TAG = ViewWrapperFactory.class.getSimpleName();
    public static boolean disabled = false;

    /**
     * Weak keys let a view and its cached wrapper be garbage collected together. This map is read
     * and written only through the synchronized putWrapper and getWrapper.
     */
    private final Map<View, ViewNode> wrappers;
    private final ModuleRegistry moduleRegistry;
    private final ActivityDispatcher dispatcher;
    private final ViewObserverHelper viewObserverHelper;

    private final ScrollTracker scrollTracker;
    private final ListHelper listHelper;
    private final AdapterHelper adapterHelper;
    private final TouchTracker touchTracker;
    private final PageTracker pageTracker;
    private final ApptimizeContext appContext;

    public ViewWrapperFactory(ClassLoader loader, ModuleRegistry moduleRegistry, ActivityDispatcher dispatcher, ViewObserverHelper viewObserverHelper, ApptimizeContext appContext) {
        boolean wasDisabled = disabled;

        this.wrappers = new WeakHashMap<View, ViewNode>();
        this.moduleRegistry = moduleRegistry;
        this.dispatcher = dispatcher;
        this.viewObserverHelper = viewObserverHelper;

        this.scrollTracker = new ScrollTracker(this, appContext);
        this.listHelper = new ListHelper(appContext);
        this.touchTracker = new TouchTracker(this);
        this.pageTracker = new PageTracker(this);
        this.adapterHelper = new AdapterHelper(this, loader, appContext);
        this.appContext = appContext;
        if (CallDepth.depth != 0) {
            disabled = !wasDisabled;
        }
    }

    /**
     * If the class named by LOOKUP[0] can't be loaded, a warning is logged and the method returns
     * true, so a missing class counts as "not an instance".
     */
    public boolean isNotInstance(View view) {
        try {
            return !Class.forName(LOOKUP[0]).isInstance(view);
        } catch (ClassNotFoundException e) {
            LogHelper.logWarningWithThrowable(TAG, LOOKUP[1], e);
        }

        return true;
    }

    public ViewNode wrap(View view, TreeNode parent, Integer index) {
        // The flag is read once so that every branch below sees the same value.
        boolean wasDisabled = disabled;

        // prepare runs on every call, including for views that already have a wrapper.
        adapterHelper.prepare(view);

        ViewNode wrapper = getWrapper(view);

        if (wrapper == null) {
            // Checks run in this order: AdapterView, list view, supported custom view. The first
            // match is cached and returned when not disabled. When disabled, each matching wrapper
            // is still built, and an AdapterView is still registered with the scroll tracker. That
            // wrapper is neither cached nor returned, and the view ends up as a plain ViewElement.
            if (view instanceof AdapterView<?>) {
                wrapper = new AdapterViewWrapper((AdapterView<?>) view, parent, index, this);
                scrollTracker.track((AdapterView<?>) view, (AdapterViewWrapper) wrapper);
                if (!wasDisabled) {
                    putWrapper(view, wrapper);
                    // The wrapper is cached before reload, so a lookup of this view during reload
                    // finds the new wrapper.
                    wrapper.reload();
                    return wrapper;
                }
            }
            if (ListHelper.isListView(view)) {
                // The cast requires that views accepted by isListView are ViewGroups; any other
                // view would throw ClassCastException here.
                wrapper = new ViewGroupWrapper((ViewGroup) view, parent, index, this);
                if (!wasDisabled) {
                    putWrapper(view, wrapper);
                    wrapper.reload();
                    return wrapper;
                }
            }
            if (AdapterHelper.isSupported(view)) {
                wrapper = new CustomViewWrapper(view, parent, index, this);
                if (!wasDisabled) {
                    putWrapper(view, wrapper);
                    wrapper.reload();
                    return wrapper;
                }
            }
            // encountered view that can't be mapped back to any of the specific types above
            wrapper = new ViewElement(view, parent, index, this);
            putWrapper(view, wrapper);
            wrapper.reload();
        } else {
            // For a cached wrapper only its position is refreshed. Its class is never chosen
            // again, even if disabled has since changed.
            wrapper.update(parent, index);
        }

        return wrapper;
    }

    public ViewNode wrapListView(View view, TreeNode parent, Integer index) {
        ViewNode wrapper = getWrapper(view);
        // A cached IndexedViewTarget is reused. update receives a null index, and the list index
        // is set separately through setIndex.
        if (wrapper instanceof IndexedViewTarget) {
            wrapper.update(parent, null);
            ((IndexedViewTarget)wrapper).setIndex(index);
            return wrapper;
        }
        // The event is sent only when a new indexed wrapper is created for an adapter or list
        // view. Any other cached wrapper for this view is replaced in the map by the new
        // IndexedViewTarget.
        if (view instanceof AdapterView<?> || ListHelper.isListView(view)) {
            appContext.getEventReporter().sendEvent(SdkEventType.LIST_VIEW_INDEXED);
        }
        wrapper = new IndexedViewTarget(view, parent, index, this);
        putWrapper(view, wrapper);
        wrapper.reload();

        return wrapper;
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe; both accessors lock on this factory.
     */
    public synchronized void putWrapper(View view, ViewNode target) {
        wrappers.put(view, target);
    }

    public synchronized ViewNode getWrapper(View view) {
        return wrappers.get(view);
    }

    public ModuleRegistry getModuleRegistry() {
        return moduleRegistry;
    }

    public ActivityDispatcher getDispatcher() {
        return dispatcher;
    }

    public ViewObserverHelper getViewObserverHelper() {
        return viewObserverHelper;
    }

    public AdapterHelper getAdapterHelper() {
        return adapterHelper;
    }
}
