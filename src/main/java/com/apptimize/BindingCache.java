/*
 * Interns steps through a concurrent map, so equal class, label and position always give the same
 * shared instance across threads.
 */
package com.apptimize;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Shares the path steps of views (class, label, position). */
final class BindingCache {
    private static final Map<Binding, Binding> cache = new ConcurrentHashMap<>();

    private BindingCache() {
    }

    static Binding getCachedMethod(Class<?> viewClass, String label, Integer position) {
        Binding b = new Binding(label, viewClass.getName(), null, position);
        // putIfAbsent returns the earlier entry, so threads racing on an equal step all get the
        // first instance; ownerName is always null here.
        Binding old = cache.putIfAbsent(b, b);
        return old == null ? b : old;
    }
}
