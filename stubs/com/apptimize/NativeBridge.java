// Stand-in for the SDK's native library bridge, which can't be had here: no native code loads, so nothing starts it.
package com.apptimize;

/**
 * Only stores its constructor arguments and enabled flag; no native code runs.
 */
final class NativeBridge {
    static final String TAG = NativeBridge.class.getSimpleName();
    /** The native initializer's result code, once NativeInitTask ran it. */
    static volatile Integer nativeInitResult;

    final ApptimizeContext env;
    final Object callbackInstance;
    volatile boolean enabled;

    NativeBridge(ApptimizeContext env, Object callbackInstance) {
        this.env = env;
        this.callbackInstance = callbackInstance;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
