/*
 * An image value backed by one stored BitmapDrawable.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** An image value. */
final class BitmapDrawableInfo extends DrawableInfo {
    private final BitmapDrawable drawable;

    BitmapDrawableInfo(DrawableState state, BitmapDrawable drawable) {
        super(state);
        this.drawable = drawable;
    }

    BitmapDrawable getDrawable() {
        return drawable;
    }

    @Override
    Drawable create() {
        Drawable.ConstantState cs = drawable.getConstantState();
        // When a constant state exists, each call gets a new drawable built from it, using the
        // inherited converter's resources if there is one; otherwise the stored drawable itself is
        // returned and shared.
        return cs == null ? drawable : cs.newDrawable(converter == null ? null : converter.getResources());
    }
}
