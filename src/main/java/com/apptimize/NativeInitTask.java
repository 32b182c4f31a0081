/*
 * Calls a native initializer through reflection. It passes address ranges, callback and logger
 * names, the target SDK level, the five UnsafeOffsets values, a QA logging switch and whether
 * RolloutManager is running. Every argument except the live values read in run is captured in a
 * final field at construction, so the task can be run later on another thread. The returned
 * integer is stored in the static NativeBridge.nativeInitResult. If access is refused or the
 * initializer throws, an error with a stack trace is logged through the bridge's environment
 * logger, and the result field keeps its previous value.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends BaseTask {
    /**
     * Invoked with a null receiver, so it must be static; its parameters must match the 21
     * arguments in run in order and type, or invoke throws IllegalArgumentException, which is not
     * caught. The return value is cast to Integer.
     */
    final Method initNative;
    final long libArtStart;
    final long libArtEnd;
    final long libArtEndX;
    final long libArtCompilerStart;
    final long libArtCompilerEnd;
    final long libArtCompilerEndX;
    final long libCrashReportStart;
    final long libCrashReportEnd;
    final String callbackClassName;
    final String callbackMethodName;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    /**
     * Its top, right, bottom, left and index fields are read when run executes, so later changes
     * to this object are what the initializer receives.
     */
    final UnsafeOffsets unsafeOffsets;
    final boolean enableQALogs;
    /**
     * Supplies callbackInstance and the environment logger; callbackInstance is read at run time,
     * not when the task is built.
     */
    final NativeBridge bridge;
    private static final String[] messages;

    static {
        // Decodes the obfuscated messages with a repeating five-value XOR key.
        String[] encoded = {"", ""};
        // Decodes each entry in the same way as the other tasks; messages[0] goes with a throwing
        // initializer, messages[1] with refused access.
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            if (chars.length > 0)
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 93;
                        break;
                    case 3:
                        key = 30;
                        break;
                    default:
                        key = 68;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }

    NativeInitTask(NativeBridge nativeBridge, Method initNative, long libArtStart, long libArtEnd, long libArtEndX,
            long libArtCompilerStart, long libArtCompilerEnd, long libArtCompilerEndX, long libCrashReportStart,
            long libCrashReportEnd, String callbackClassName, String callbackMethodName, String nativeLoggerClassName,
            String nativeLoggerMethodName, int targetSdkVersion, UnsafeOffsets unsafeOffsets, boolean enableQALogs) {
        this.bridge = nativeBridge;
        this.initNative = initNative;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtEndX = libArtEndX;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libArtCompilerEndX = libArtCompilerEndX;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        // RolloutManager.isRunning() is evaluated at the moment of the call, not at construction
        // like the other arguments.
        try {
            // The static native initializer is invoked reflectively; its result code is kept on the bridge.
            NativeBridge.nativeInitResult = (Integer) this.initNative.invoke(null,
                    this.libArtStart,
                    this.libArtEnd,
                    this.libArtEndX,
                    this.libArtCompilerStart,
                    this.libArtCompilerEnd,
                    this.libArtCompilerEndX,
                    this.libCrashReportStart,
                    this.libCrashReportEnd,
                    this.callbackClassName,
                    this.callbackMethodName,
                    this.bridge.callbackInstance,
                    this.nativeLoggerClassName,
                    this.nativeLoggerMethodName,
                    this.targetSdkVersion,
                    this.unsafeOffsets.top,
                    this.unsafeOffsets.right,
                    this.unsafeOffsets.bottom,
                    this.unsafeOffsets.left,
                    this.unsafeOffsets.index,
                    this.enableQALogs,
                    RolloutManager.isRunning());
        } catch (IllegalAccessException e) {
            // Reflection refused access to the method; nothing is assigned, and the error is
            // logged instead.
            this.bridge.env.logger().unrecordedErrorWithThrowable(NativeBridge.TAG, messages[1],
                    IoUtils.stackTraceOf(e));
        } catch (InvocationTargetException e) {
            // Wraps whatever the native initializer threw; the trace of the wrapper is logged, and
            // no exception leaves run.
            this.bridge.env.logger().unrecordedErrorWithThrowable(NativeBridge.TAG, messages[0],
                    IoUtils.stackTraceOf(e));
        }
    }
}
