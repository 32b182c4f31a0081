/*
 * Runs a named, argument-free method of one target object by reflection on an executor, so the
 * caller never blocks on the call.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Executor;

/** Runs a no-argument method of its target, registered under a name, on an executor. */
class FlushTask {
    private static final String TAG = FlushTask.class.getSimpleName();
    private final Object target;
    private final Map<String, Method> methods;
    private final Executor executor;

    FlushTask(Object target, Map<String, Method> methods, Executor executor) {
        this.target = target;
        this.methods = methods;
        this.executor = executor;
    }

    void run(final String name) {
        final Method method = methods.get(name);
        // An unknown name is only logged, and nothing is scheduled.
        if (method == null) {
            LogHelper.logWarning(TAG, name);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Lets private methods in the map run too.
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (ReflectiveOperationException e) {
                    // Exceptions thrown by the method itself arrive wrapped in
                    // InvocationTargetException and are logged here as well.
                    LogHelper.logErrorWithThrowable(TAG, name, e);
                }
            }
        });
    }
}
