/*
 * Ties a view to the registry that knows its properties; supports asks the registry for the named
 * property on this view and is true when one is found.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/** The view a state is derived for, with its properties and their saved original values. */
final class PropertyContext {
    private final ModuleRegistry registry;
    private final View view;
    /**
     * The map is the caller's own reference, not a copy, so later changes to it show here.
     */
    final Map<ViewAttribute<?, ?, ?>, Object> originals;

    PropertyContext(ModuleRegistry registry, View view, Map<ViewAttribute<?, ?, ?>, Object> originals) {
        this.registry = registry;
        this.view = view;
        this.originals = originals;
    }

    boolean supports(String property) {
        return registry.getProperty(view, property) != null;
    }
}
