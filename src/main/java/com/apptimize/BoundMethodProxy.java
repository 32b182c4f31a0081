/*
 * Holds a target, its methods by name and the executor they belong on; the map is stored as given,
 * not copied.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;

/** Named methods of a target, bound to the executor they are to run on. */
class BoundMethodProxy {
    final Object target;
    final Map<String, Method> methods;
    final Executor executor;

    BoundMethodProxy(Object target, Map<String, Method> methods, Executor executor) {
        this.target = target;
        this.methods = methods;
        this.executor = executor;
    }
}
