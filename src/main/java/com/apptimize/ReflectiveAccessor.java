/*
 * Contract for reading and writing a value of type T on a target of type V, exposing the reflected
 * Method and the target class.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface ReflectiveAccessor<T, V> {
    Method getMethod() throws NoSuchMethodException;
    Class<V> getType();
    void set(V target, T value);
    T get(V target);
}
