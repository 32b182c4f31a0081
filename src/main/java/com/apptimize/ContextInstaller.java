/*
 * Registers one view attribute, "Text", for TextView: its value is typed "string" and backed by
 * String, converted by StringCharSequenceConverter, and written through setText(CharSequence),
 * which is found by name.
 */
package com.apptimize;

import android.content.res.Resources;
import android.widget.TextView;

/** Registers the text of TextViews. */
final class ContextInstaller {
    static final String TAG = ContextInstaller.class.getSimpleName();

    private ContextInstaller() {
    }

    static void install(ModuleRegistry registry, Resources resources) {
        registry.add(ViewAttribute.create("Text", new TypedValue<>("string", String.class), new StringCharSequenceConverter(),
                new PropertyAccessor<CharSequence, TextView>(CharSequence.class, TextView.class, "Text") {
                }).bindMethodByName(registry, "setText", CharSequence.class));
    }
}
