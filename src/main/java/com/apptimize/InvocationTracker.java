/*
 * Reports whether a given reflective Method appears on the current thread's call stack, matching
 * each frame by declaring class name and method name. When SdkContext allows it, stack traces are
 * cached per thread in a map. The constructor hands a ClearFieldTask to the context. Because
 * isCalledFrom checks the map for null, a null map simply turns caching off and every call takes a
 * fresh trace.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

public class InvocationTracker {
    /**
     * isCalledFrom always reports a method with this name as not on the stack.
     */
    private static final String excludedMethod = new String(unscramble("".toCharArray())).intern();

    private SdkContext hub;
    /**
     * Keyed by thread and guarded by synchronized(this). Once a thread's trace is cached, later
     * calls on that thread reuse it even after the real stack has changed.
     */
    HashMap<Thread, StackTraceElement[]> threadStackCache = new HashMap<>();
    private static String simpleName;

    static {
        simpleName = InvocationTracker.class.getSimpleName();
    }

    // XOR-decodes an obfuscated string constant in place
    private static char[] unscramble(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return chars;
    }

    public InvocationTracker(SdkContext context) {
        hub = context;
        hub.addTask(new ClearFieldTask(this));
    }

    public boolean isCalledFrom(Method method) {
        boolean dbg = DebugFlags.verbose;

        Thread ct = Thread.currentThread();
        StackTraceElement[] stackTrace = null;
        // With caching off, or with the map gone, stackTrace stays null here and the fallback
        // below takes a fresh trace.
        if (hub.shouldCacheStackTraces()) {
            synchronized (this) {
                if (threadStackCache != null) {
                    stackTrace = threadStackCache.get(ct);
                    if (stackTrace == null) {
                        stackTrace = ct.getStackTrace();
                        threadStackCache.put(ct, stackTrace);
                    }
                }
            }
        }
        if (stackTrace == null) {
            stackTrace = ct.getStackTrace();
        }
        // This check runs only after the trace has been fetched, and possibly cached, for this
        // thread.
        if (method.getName().equals(excludedMethod)) {
            return false;
        }
        for (StackTraceElement frame : stackTrace) {
            // Frames from FeatureFlags are skipped unless dbg is set. With dbg set, the break
            // below limits the search to the first frame. Only names are compared, so any overload
            // of the method counts as a match.
            if ((!frame.getClassName().equals(FeatureFlags.class.getName())) || dbg) {
                if (frame.getClassName().equals(method.getDeclaringClass().getName())) {
                    if (frame.getMethodName().equals(method.getName())) {
                        return true;
                    }
                }
            }
            if (dbg) { break; }
        }
        return false;
    }
}
