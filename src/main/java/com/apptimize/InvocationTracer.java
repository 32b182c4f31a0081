/*
 * Logs a hooked call at verbose level as the method's string followed by its arguments.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Traces the hooked calls that reach the SDK. */
final class InvocationTracer {
    private InvocationTracer() {
    }

    static void trace(String tag, Method method, Object thisObj, Object[] args) {
        // Arrays.toString prints the arguments as "[1, a]" and a null array as "null".
        LogHelper.logVerbose(tag, method + " " + Arrays.toString(args));
    }
}
