/*
 * Subclasses supply baseline() and one public method without parameters per variant, and run()
 * picks one of them by reflection.
 */
package com.apptimize;

import java.lang.reflect.Method;

/**
 * A code-block test of the app: baseline() runs the original code, and each variant is a public method without
 * parameters named after the variant.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();

    /** Runs the method of the named variant, or baseline() when there is no variant or no method of that name. */
    void run(String variantName) throws ReflectiveOperationException {
        Method method = null;
        if (variantName != null) {
            try {
                // getMethod finds public methods without parameters, inherited ones included. An
                // unknown name is logged as a warning and leaves method null, so baseline() runs
                // instead.
                method = getClass().getMethod(variantName);
            } catch (NoSuchMethodException e) {
                LogHelper.logWarning(Apptimize.TAG, variantName);
            }
        }
        if (method == null) {
            baseline();
        } else {
            // Lets the call succeed when the subclass itself is not public, for example an
            // anonymous class in the app's package.
            method.setAccessible(true);
            // An exception thrown inside the variant arrives wrapped in InvocationTargetException
            // and propagates to the caller.
            method.invoke(this);
        }
    }
}
