// Stand-in for the runtime method-hooking engine's hook table: it keeps each hook it is given and never calls it.
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * addHook replaces any earlier hook for the same method.
 */
final class Hooks {
    static final String THROWABLE_METHOD_NAME = "printStackTrace";
    static final Map<Method, MethodHook> hooks = new ConcurrentHashMap<>();

    private Hooks() {
    }

    static void addHook(Method method, MethodHook hook) {
        hooks.put(method, hook);
    }
}
