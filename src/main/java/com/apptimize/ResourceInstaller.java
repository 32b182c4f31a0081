package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/** Registers the drawable properties: a View's background colour and an ImageView's image. */
final class ResourceInstaller {
    private ResourceInstaller() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void install(ModuleRegistry registry, Resources resources, HostContext host) {
        DrawableUriBridge bridge = host.createListener();
        registry.add(ViewAttribute.create("BackgroundColor", new TypedValue<>("color", Integer.class),
                (Serializer) new IntegerColorDrawableInfoConverter(),
                new ViewBinder<>(bridge, new PropertyAccessor<Drawable, View>(Drawable.class, View.class, "Background") {
                })).bindMethodByName(registry, "setBackground", Drawable.class));
        registry.add(ViewAttribute.create("Image", new TypedValue<>("image", org.json.JSONObject.class),
                (Serializer) JsonModelConverter.wrap(new BitmapDrawableJsonConverter(bridge)),
                new ViewBinder<>(bridge, new PropertyAccessor<Drawable, ImageView>(Drawable.class, ImageView.class, "ImageDrawable") {
                    @Override
                    public Drawable getValue(ImageView target) {
                        return target.getDrawable();
                    }
                })).bindMethodByName(registry, "setImageDrawable", Drawable.class));
    }
}
