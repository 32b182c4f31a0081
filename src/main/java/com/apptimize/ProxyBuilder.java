/*
 * Gathers methods under names and passes the target, that name-to-method map and an executor to a
 * new BoundMethodProxy.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/** Collects named methods of a target and builds the BoundMethodProxy that calls them on an executor. */
class ProxyBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    ProxyBuilder(Object target) {
        this.target = target;
    }

    ProxyBuilder registerMethod(String name, Method method) {
        // A second method under the same name replaces the first; returning this allows chained
        // calls.
        methods.put(name, method);
        return this;
    }

    BoundMethodProxy build(Executor executor) {
        return new BoundMethodProxy(target, methods, executor);
    }
}
