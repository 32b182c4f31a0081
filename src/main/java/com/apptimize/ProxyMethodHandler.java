/*
 * Subclasses receive the called method, its receiver and its argument array; invoke returns
 * nothing, so it cannot change the call's result.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** What the method-hooking engine calls after a hooked method ran on {@code target}. */
public abstract class ProxyMethodHandler {
    public abstract void invoke(Method proxyMethod, Object target, Object[] args);
}
