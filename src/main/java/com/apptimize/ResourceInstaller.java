/*
 * Adds two ViewAttributes to the registry, both using one DrawableUriBridge from the host. Each
 * pairs a typed value with a converter wrapped in DrawableKind and a ViewBinder over a reflective
 * accessor, then binds to the named setter. BackgroundColor reads through getBackground; Image
 * overrides getValue to call ImageView.getDrawable.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

/** Registers the drawable properties: a View's background colour and an ImageView's image. */
final class ResourceInstaller {
    private ResourceInstaller() {
    }

    @SuppressWarnings("unchecked")
    static void install(ModuleRegistry registry, Resources resources, HostContext host) {
        // One bridge serves both binders and the image converter.
        DrawableUriBridge bridge = host.createListener();
        registry.add(ViewAttribute.create("BackgroundColor", new TypedValue<>("color", Integer.class),
                new DrawableKind<>(new IntegerColorDrawableInfoConverter()),
                new ViewBinder<>(bridge, new PropertyAccessor<Drawable, View>(Drawable.class, View.class, "Background") {
                })).bindMethodByName(registry, "setBackground", Drawable.class));
        registry.add(ViewAttribute.create("Image", new TypedValue<>("image", JSONObject.class),
                new DrawableKind<JSONObject>(JsonModelConverter.wrap(new BitmapDrawableJsonConverter(bridge))),
                new ViewBinder<>(bridge, new PropertyAccessor<Drawable, ImageView>(Drawable.class, ImageView.class, "ImageDrawable") {
                    @Override
                    public Drawable getValue(ImageView target) {
                        // Reads through getDrawable instead of the reflective lookup, which would
                        // seek getImageDrawable; writing still goes through setImageDrawable.
                        return target.getDrawable();
                    }
                })).bindMethodByName(registry, "setImageDrawable", Drawable.class));
    }

    /** Hands a converter only the kind of drawable it converts: a view's drawable of another kind is refused, as a value of another class is; no drawable reads as no value. */
    private static final class DrawableKind<S> implements Serializer<S, DrawableInfo> {
        private final Serializer<S, DrawableInfo> converter;
        private final Class<? extends DrawableInfo> kind;

        @SuppressWarnings("unchecked")
        DrawableKind(Serializer<S, ? extends DrawableInfo> converter) {
            // The cast widens the value type to DrawableInfo; decode passes only values of kind
            // through, so the converter still gets only its own kind.
            this.converter = (Serializer<S, DrawableInfo>) converter;
            // kind is the converter's own value class, fixed once at construction.
            this.kind = converter.getValueType();
        }

        @Override
        public DrawableInfo encode(S value) {
            return converter.encode(value);
        }

        @Override
        public S decode(DrawableInfo value) {
            if (!kind.isInstance(value)) {
                // A drawable of another kind is turned back into an Android Drawable. When that
                // gives null, the view shows nothing and decode returns null; otherwise
                // DrawableTag carries the drawable out as a refusal.
                Drawable shown = value.create();
                if (shown == null) return null;
                throw new DrawableTag(shown);
            }
            return converter.decode(value);
        }

        @Override
        public Class<S> getInputType() {
            return converter.getInputType();
        }

        @Override
        public Class<DrawableInfo> getValueType() {
            // Reports the general DrawableInfo class rather than kind, so the wrapper accepts any
            // drawable and the kind check in decode does the filtering.
            return DrawableInfo.class;
        }
    }
}
