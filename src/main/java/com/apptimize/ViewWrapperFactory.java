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

    private final Map<View, ViewWrapper> wrappers;
    private final ModuleRegistry configuration;
    private final TaskRunner environment;
    private final StoreType store;

    private final ScrollTracker scrollTracker;
    private final ListHelper listHelper;
    private final AdapterHelper adapterHelper;
    private final TouchTracker touchTracker;
    private final PageTracker pageTracker;
    private final Environment scheduler;

    public ViewWrapperFactory(ClassLoader loader, ModuleRegistry configuration, TaskRunner environment, StoreType store, Environment scheduler) {
        boolean wasDisabled = disabled;

        this.wrappers = new WeakHashMap<View, ViewWrapper>();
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
            LogHelper.logWarning(TAG, LOOKUP[1], e);
        }

        return true;
    }

    public ViewWrapper wrap(View view, WrapperParent parent, Integer index) {
        boolean wasDisabled = disabled;

        adapterHelper.prepare(view);

        ViewWrapper wrapper = getWrapper(view);

        if (wrapper == null) {
            if (view instanceof AdapterView<?>) {
                wrapper = new AdapterViewWrapper((AdapterView<?>) view, parent, index, this);
                scrollTracker.track((AdapterView<?>) view, (AdapterViewWrapper) wrapper);
                if (!wasDisabled) {
                    putWrapper(view, wrapper);
                    wrapper.initialize();
                    return wrapper;
                }
            }
            if (ListHelper.isListView(view)) {
                wrapper = new ViewGroupWrapper((ViewGroup) view, parent, index, this);
                if (!wasDisabled) {
                    putWrapper(view, wrapper);
                    wrapper.initialize();
                    return wrapper;
                }
            }
            if (AdapterHelper.isSupported(view)) {
                wrapper = new CustomViewWrapper(view, parent, index, this);
                if (!wasDisabled) {
                    putWrapper(view, wrapper);
                    wrapper.initialize();
                    return wrapper;
                }
            }
            // encountered view that can't be mapped back to any of the specific types above
            wrapper = new ViewElement(view, parent, index, this);
            putWrapper(view, wrapper);
            wrapper.initialize();
        } else {
            wrapper.update(parent, index);
        }

        return wrapper;
    }

    public ViewWrapper wrapListView(View view, WrapperParent parent, Integer index) {
        ViewWrapper wrapper = getWrapper(view);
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
        wrapper.initialize();

        return wrapper;
    }

    public synchronized void putWrapper(View view, ViewWrapper target) {
        wrappers.put(view, target);
    }

    public synchronized ViewWrapper getWrapper(View view) {
        return wrappers.get(view);
    }

    public ModuleRegistry getConfiguration() {
        return configuration;
    }

    public TaskRunner getEnvironment() {
        return environment;
    }

    public StoreType getStore() {
        return store;
    }

    public AdapterHelper getAdapterHelper() {
        return adapterHelper;
    }
}
