/*
 * Looks up a dynamic variable by its key in the latest processed results and stores the result in
 * the shared reference when its type fits the variable. Otherwise the reference keeps whatever the
 * caller put there. currentValue and currentSnapshot are also used by the null-string resolver.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** On the SDK thread: the value that the current results give a dynamic variable, or its default. */
class ObjectResolveTask extends BaseTask {
    final ApptimizeObjectResolver resolver;
    final AtomicReference<Object> ref;

    ObjectResolveTask(ApptimizeObjectResolver resolver, AtomicReference<Object> ref) {
        this.resolver = resolver;
        this.ref = ref;
    }

    @Override
    public void run() {
        final Object value = currentValue(ApptimizeVarAccessor.getKey(resolver.apptimizeVar));
        final Object defaultValue = ApptimizeVarAccessor.getDefaultValue(resolver.apptimizeVar);
        // The result is kept only if it is non-null and, when a default exists, an instance of the
        // default's class; for example, default Integer 5 and result "abc" leave the reference
        // untouched.
        if (value != null && (defaultValue == null || defaultValue.getClass().isInstance(value))) {
            ref.set(value);
        }
    }

    /** The value of the variable with this key in the latest processed results, or null. */
    static Object currentValue(String key) {
        final ExperimentSnapshot snapshot = currentSnapshot();
        return snapshot == null ? null : snapshot.getValue(key);
    }

    /** The latest processed results, or null before the first. */
    static ExperimentSnapshot currentSnapshot() {
        final Environment core = Environment.current();
        // Returns null when no Environment exists yet, so callers get null instead of an
        // exception.
        return core == null ? null : core.getAppContext().getExperimentSnapshot();
    }
}
