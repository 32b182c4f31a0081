/*
 * Builds reflective accessors for Integer-valued properties of a view class; each one is an
 * anonymous subclass of PropertyAccessor.
 */
package com.apptimize;

/** Accessors for int view properties by bean name. */
final class AccessorFactory {
    private AccessorFactory() {
    }

    static <V> ReflectiveAccessor<Integer, V> create(Class<V> viewClass, Class<?> valueType, String property) {
        return new PropertyAccessor<Integer, V>(valueType, viewClass, property) {
        };
    }
}
