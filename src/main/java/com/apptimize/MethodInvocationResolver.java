/*
 * Replays an intercepted method call. resolve traces the method, receiver and arguments under TAG,
 * then passes them with the call's original result to FeatureFlags.dispatchHooked and returns what
 * that yields. TAG is built once, when the class initializes.
 */
package com.apptimize;

import java.lang.reflect.Method;

final class MethodInvocationResolver extends ParseFlags {

    final Method method;
    final Object thisObj;
    final Object[] args;
    /**
     * The value the intercepted call produced; it goes to dispatchHooked along with the call's
     * details.
     */
    final Object result;

    private static final String TAG;

    MethodInvocationResolver(Method method, Object thisObj, Object[] args, Object result) {
        this.method = method;
        this.thisObj = thisObj;
        this.args = args;
        this.result = result;
    }

    @Override
    public Object resolve() {
        InvocationTracer.trace(TAG, method, thisObj, args);
        return FeatureFlags.dispatchHooked(thisObj, method, result, args);
    }

    static {
        // Each character is XORed with one of five keys chosen by its position modulo 5, so
        // positions 0, 5 and 10 share a key; the result is interned as TAG.
        String encoded = "";
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for(int index = 0; length > index; ++index) {
            char current = chars[index];
            byte key;
            switch(index % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 102;
            }

            chars[index] = (char)(current ^ key);
        }

        TAG = (new String(chars)).intern();
    }
}
