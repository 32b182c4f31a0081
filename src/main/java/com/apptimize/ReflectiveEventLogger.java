/*
 * Forwards analytics events to a class that is found by name only at run time, calling its methods
 * through reflection. The constructor looks up the class and two of its methods, and the logger is
 * enabled only if both exist. On the first event, ensureTarget takes an instance from a static map
 * inside that class and asks it for a receiver object. It then looks up a two-argument method on
 * the receiver's class. logEvent calls the instance, logEventArgs calls the receiver, and access
 * or invocation failures are logged instead of thrown.
 */
package com.apptimize;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ReflectiveEventLogger implements EventLogger {
    /**
     * Decoded once when the class loads; every class, method and field name and every message
     * below is read from this array by a fixed index.
     */
    private static final String[] lookupStrings = decodeStrings(
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
    );

    private static final String logTag = ReflectiveEventLogger.class.getSimpleName();

    private Class<?> targetClass;
    private Object target;
    private Object receiver;

    private Method trackMethod;
    private Method sourceMethod;

    private Method logMethod;

    /**
     * True only when both the track and source methods resolved; the public event methods return
     * at once otherwise.
     */
    private boolean available;
    /**
     * Limits ensureTarget to one error report for each logger instance.
     */
    private boolean errorLogged;

    public ReflectiveEventLogger() {
        try {
            targetClass = Class.forName(lookupStrings[9]);
            trackMethod = targetClass.getDeclaredMethod(lookupStrings[6], String.class, Map.class);
            sourceMethod = targetClass.getDeclaredMethod(lookupStrings[7]);
            LogHelper.releaseInfo(logTag, lookupStrings[8]);
        } catch (NoSuchMethodException exc) {
            LogHelper.releaseError(logTag, lookupStrings[5]);
        } catch (ClassNotFoundException exc) {
            LogHelper.releaseInfo(logTag, lookupStrings[10]);
        } finally {
            // Set in finally so both flags get values whichever lookup threw.
            available = trackMethod != null && sourceMethod != null;
            errorLogged = false;
        }
    }

    // Returns the first instance held in the target class's static map of maps, or null if it is empty.
    @SuppressWarnings("unchecked")
    private Object findFirstTarget() throws NoSuchFieldException, IllegalAccessException
    {
        List<Object> instances = new ArrayList<>();
        Field field = targetClass.getDeclaredField(lookupStrings[2]);
        if (!field.isAccessible()) {
            field.setAccessible(true);
        }
        // Passing null to get works here only because the field is static.
        @SuppressWarnings("unchecked") Map<String, Map> map = (Map<String, Map>) field.get(null);
        for (Map innerMap : map.values()) {
            for (Object o : innerMap.values()) {
                instances.add(o);
            }
        }
        if (!instances.isEmpty()) {
            return instances.get(0);
        }
        return null;
    }

    private boolean ensureTarget() {
        String errorMessage = null;
        try {
            // Once a target is found it is kept, so later calls return true at once without
            // repeating the receiver or log-method lookup.
            if (target != null) {
                return true;
            }

            target = findFirstTarget();
            if (target != null) {
                // The receiver is the result of calling the source method on the target, and
                // logEventArgs needs both it and the method resolved from its class.
                receiver = sourceMethod.invoke(target);
                resolveLogMethod(receiver);
            } else {
                errorMessage = lookupStrings[13];
            }
        } catch (Exception ex) {
            // An exception without a message leaves errorMessage empty, so nothing is logged and
            // the result then depends only on whether target was set.
            errorMessage = ex.getLocalizedMessage();
        }

        if (!TextUtils.isEmpty(errorMessage) && !errorLogged) {
            LogHelper.releaseError(logTag, String.format(lookupStrings[14], errorMessage));
            errorLogged = true;
        }

        return TextUtils.isEmpty(errorMessage) && target != null;
    }

    private void resolveLogMethod(Object receiver) throws NoSuchMethodException {
        // A null receiver leaves logMethod null, and logEventArgs then returns without logging.
        if (receiver == null) {
            return;
        }

        logMethod = receiver.getClass().getDeclaredMethod(lookupStrings[11], String.class, Object.class);
    }

    @Override
    public boolean isEnabled() {
        return available;
    }

    @Override
    public String getName() {
        return lookupStrings[12];
    }

    @Override
    public void logEvent(String eventName, Map<String, String> eventData) {
        if (!available) {
            return;
        }

        if (!ensureTarget()) {
            return;
        }

        try {
            // This call goes to the target instance, while logEventArgs calls the receiver.
            trackMethod.invoke(target, eventName, eventData);
        } catch (IllegalAccessException exc) {
            LogHelper.releaseError(logTag, lookupStrings[4]);
        } catch (InvocationTargetException exc) {
            LogHelper.releaseError(logTag, lookupStrings[3]);
        }
    }

    @Override
    public void logEventArgs(String eventName, String[] eventArgs) {
        if (!available) {
            return;
        }

        if (!ensureTarget() || logMethod == null) {
            return;
        }

        try {
            // Arrays.toString flattens the arguments, so {"a", "b"} arrives as the single string
            // [a, b], and a null array arrives as "null".
            logMethod.invoke(receiver, eventName, Arrays.toString(eventArgs));
        } catch (IllegalAccessException exc) {
            LogHelper.releaseError(logTag, lookupStrings[0]);
        } catch (InvocationTargetException exc) {
            LogHelper.releaseError(logTag, lookupStrings[1]);
        }
    }

    // Strings are stored XOR-obfuscated with a repeating five-value mask.
    private static String[] decodeStrings(String... strings) {
        String[] result = new String[strings.length];

        for (int i = 0; i < strings.length; i++) {
            StringBuilder sb = new StringBuilder();
            char[] chars =
                    strings[i].toCharArray();

            for (int j = 0; j < chars.length; j++) {
                int xorMask;
                // The mask depends on the position modulo 5, so positions 0, 5 and 10 use 4 and
                // position 6 uses 26. XOR is its own inverse, so the same masks both encode and
                // decode.
                switch (j % 5) {
                    case 0:
                        xorMask = 4;
                        break;
                    case 1:
                        xorMask = 26;
                        break;
                    case 2:
                        xorMask = 10;
                        break;
                    case 3:
                        xorMask = 1;
                        break;
                    default:
                        xorMask = 7;
                        break;
                }
                sb.append((char) (chars[j] ^ xorMask));
            }

            // Interning lets equal decoded strings share one instance.
            result[i] = sb.toString().intern();
        }
        return result;
    }
}
