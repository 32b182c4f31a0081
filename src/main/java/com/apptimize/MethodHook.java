/*
 * A proxy handler that reports the hooked call's target as an SDK error through the static core's
 * event reporter when that target is a Throwable. Any other target is ignored.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** The hook CrashHooks hands the hooking engine: reports the throwable a hooked method ran on as an SDK error. */
class MethodHook extends ProxyMethodHandler {
    @Override
    public void invoke(Method proxyMethod, Object target, Object[] args) {
        if (target instanceof Throwable) {
            Apptimize.core.getEventReporter().report(SdkEventType.SDK_ERROR, (Throwable) target);
        }
    }
}
