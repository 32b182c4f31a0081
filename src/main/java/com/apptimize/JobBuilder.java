/*
 * Collects name-to-method entries for one target object, then passes the target, the map and an
 * executor to a new FlushTask. A later method under an existing name replaces the earlier one.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/** Collects named no-argument methods of a target and builds the FlushTask that runs them by name. */
class JobBuilder {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    JobBuilder(Object target) {
        this.target = target;
    }

    JobBuilder addMethod(String name, Method method) {
        methods.put(name, method);
        return this;
    }

    JobBuilder registerMethod(String name, Method method) {
        // Same as addMethod; both return this so calls can be chained.
        return addMethod(name, method);
    }

    FlushTask build(Executor executor) {
        return new FlushTask(target, methods, executor);
    }
}
