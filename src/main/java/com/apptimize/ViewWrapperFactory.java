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

    private final Map<View, ViewNode> wrappers;
    private final ModuleRegistry configuration;
    private final ActivityDispatcher environment;
    private final ViewObserverHelper store;

    private final ScrollTracker scrollTracker;
    private final ListHelper listHelper;
    private final AdapterHelper adapterHelper;
    private final TouchTracker touchTracker;
    private final PageTracker pageTracker;
    private final ApptimizeContext scheduler;

    public ViewWrapperFactory(ClassLoader loader, ModuleRegistry configuration, ActivityDispatcher environment, ViewObserverHelper store, ApptimizeContext scheduler) {
        boolean wasDisabled = disabled;

        this.wrappers = new WeakHashMap<View, ViewNode>();
        this.configuration = configuration;
        this.environment = environment;
        this.store = store;

        this.scrollTracker = new ScrollTracker(this, scheduler);
        this.listHelper = new ListHelper(scheduler);
        this.touchTracker = new TouchTracker(this);
        this.pageTracker = new PageTracker(this);
        this.adapterHelper = new AdapterHelper(this, loader, scheduler);
        this.scheduler = scheduler;
        if (CallDepth.depth != 0) {
            disabled = !wasDisabled;
        }
    }

    public boolean isNotInstance(View view) {
        try {
            return !Class.forName(LOOKUP[0]).isInstance(view);
        } catch (ClassNotFoundException e) {
            LogHelper.logWarningWithThrowable(TAG, LOOKUP[1], e);
        }

        return true;
    }

    public ViewNode wrap(View view, TreeNode parent, Integer index) {
        boolean wasDisabled = disabled;

        adapterHelper.prepare(view);

        ViewNode wrapper = getWrapper(view);

        if (wrapper == null) {
            if (view instanceof AdapterView<?>) {
                wrapper = new AdapterViewWrapper((AdapterView<?>) view, parent, index, this);
                scrollTracker.track((AdapterView<?>) view, (AdapterViewWrapper) wrapper);
                if (!wasDisabled) {
                    putWrapper(view, wrapper);
                    wrapper.reload();
                    return wrapper;
                }
            }
            if (ListHelper.isListView(view)) {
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
            wrapper.update(parent, index);
        }

        return wrapper;
    }

    public ViewNode wrapListView(View view, TreeNode parent, Integer index) {
        ViewNode wrapper = getWrapper(view);
        if (wrapper instanceof IndexedViewTarget) {
            wrapper.update(parent, null);
            ((IndexedViewTarget)wrapper).setIndex(index);
            return wrapper;
        }
        if (view instanceof AdapterView<?> || ListHelper.isListView(view)) {
            scheduler.getReporter().record(EventType2.LIST_VIEW_INDEXED);
        }
        wrapper = new IndexedViewTarget(view, parent, index, this);
        putWrapper(view, wrapper);
        wrapper.reload();

        return wrapper;
    }

    public synchronized void putWrapper(View view, ViewNode target) {
        wrappers.put(view, target);
    }

    public synchronized ViewNode getWrapper(View view) {
        return wrappers.get(view);
    }

    public ModuleRegistry getConfiguration() {
        return configuration;
    }

    public ActivityDispatcher getEnvironment() {
        return environment;
    }

    public ViewObserverHelper getStore() {
        return store;
    }

    public AdapterHelper getAdapterHelper() {
        return adapterHelper;
    }
}
