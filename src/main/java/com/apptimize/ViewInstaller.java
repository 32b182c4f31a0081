/*
 * Registers two View attributes in the module registry: bottom padding, bound to the padding
 * property's method, and visibility, bound to setVisibility(int).
 */
package com.apptimize;

import android.view.View;

/** Registers the layout properties of every View: bottom padding and visibility. */
final class ViewInstaller {
    private ViewInstaller() {
    }

    static void install(ModuleRegistry registry) {
        PaddingBottomProperty padding = new PaddingBottomProperty(Number.class, View.class, "PaddingBottom");
        ViewAttribute<Number, Number, View> bottom = ViewAttribute.create("PaddingBottom",
                NumberSetting.of(null), new NumberIdentity(), padding);
        // Added before binding, so a failed lookup still leaves the attribute registered, just
        // unbound.
        registry.add(bottom);
        try {
            bottom.bindMethod(registry, padding.getMethod());
        } catch (NoSuchMethodException e) {
            LogHelper.logWarningWithThrowable(ViewInstaller.class.getSimpleName(), bottom.getName(), e);
        }
        registry.add(ViewAttribute.createNumber("Visibility", NumberSetting.of(null), View.class)
                .bindMethodByName(registry, "setVisibility", int.class));
    }

    /**
     * Serializer that passes numbers through unchanged in both directions, so the stored value is
     * the value applied.
     */
    private static final class NumberIdentity implements Serializer<Number, Number> {
        @Override
        public Number encode(Number value) {
            return value;
        }

        @Override
        public Number decode(Number value) {
            return value;
        }

        @Override
        public Class<Number> getInputType() {
            return Number.class;
        }

        @Override
        public Class<Number> getValueType() {
            return Number.class;
        }
    }
}
