/*
 * Builds root path steps from classes, storing their names; the owner class and the page are
 * optional.
 */
package com.apptimize;

/** Makes the root steps of targeting paths (activity, window, fragment). */
final class BindingFactory {
    private BindingFactory() {
    }

    static Binding create(String label, Class<?> cls, Class<?> owner) {
        // Same as createWithPage with no page; unlike BindingCache, every call returns a new
        // instance.
        return createWithPage(label, cls, owner, null);
    }

    static Binding create(String label, Class<?> cls, Class<?> owner, Integer page) {
        return createWithPage(label, cls, owner, page);
    }

    static Binding createWithPage(String label, Class<?> cls, Class<?> owner, Integer page) {
        return new Binding(label, cls.getName(), owner == null ? null : owner.getName(), page);
    }
}
