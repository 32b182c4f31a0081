/*
 * Runs the chosen code-block variant on the SDK thread and reports what it threw through a shared
 * reference. The reference is left untouched when the block completes normally.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicReference;

/** On the SDK thread: runs the variant of a code-block test that the current results pick, and keeps what it threw. */
class TestErrorResolveTask extends BaseTask {
    final ApptimizeTestErrorResolver resolver;
    final AtomicReference<RuntimeException> ref;

    TestErrorResolveTask(ApptimizeTestErrorResolver resolver, AtomicReference<RuntimeException> ref) {
        this.resolver = resolver;
        this.ref = ref;
    }

    @Override
    public void run() {
        final Object variant = ObjectResolveTask.currentValue(VarKeyBuilder.build(ApptimizeVar.TYPE_STRING, null, resolver.testName));
        try {
            // A missing or non-string variant is passed on as null.
            resolver.test.run(variant instanceof String ? (String) variant : null);
        } catch (RuntimeException e) {
            ref.set(e);
        } catch (InvocationTargetException e) {
            // The block's own exception is unwrapped when it is unchecked. Checked exceptions and
            // errors are wrapped in a RuntimeException.
            ref.set(e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause()));
        } catch (ReflectiveOperationException e) {
            // Any other reflection failure becomes an IllegalStateException.
            ref.set(new IllegalStateException(e));
        }
    }
}
