/*
 * Handles a proxied method call on a view. When the target is a View, it looks up that view's node
 * from the wrapper factory and tells it that the override for the stored attribute changed,
 * passing the proxy method along. Any other target only produces a warning log.
 */
package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

public class ViewMethodHandler extends ProxyMethodHandler {
    private static final String logFormat;
    private static final String logTag;
    private final ViewAttribute<?, ?, ?> attribute;
    private Method handledMethod;
    private final ViewWrapperFactory wrapperFactory;

    static {
        // Used with String.format, with the offending target as its only argument.
        logFormat = decode("");
        logTag = ViewMethodHandler.class.getSimpleName();
    }

    // Reverses the XOR obfuscation of the stored string
    private static String decode(String encoded) {
        // Uses the same position-modulo-5 XOR scheme as LogHelper's decoder, but with its own
        // keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public ViewMethodHandler(ViewWrapperFactory wrapperFactory, ViewAttribute attribute, Method handledMethod) {
        this.wrapperFactory = wrapperFactory;
        this.attribute = attribute;
        this.handledMethod = handledMethod;
    }

    @Override
    public void invoke(Method proxyMethod, Object target, Object[] args) {
        // Only View targets can be mapped to a wrapper node, so any other target is logged and
        // ignored.
        if (!(target instanceof View)) {
            LogHelper.logWarning(logTag, String.format(logFormat, target));
        } else {
            ViewNode wrapper = this.wrapperFactory.getWrapper((View) target);
            // A null wrapper means the factory has no node for this view, and the call is dropped.
            if (wrapper != null) {
                wrapper.onOverrideChanged(this.attribute, proxyMethod);
            }
        }
    }
}
