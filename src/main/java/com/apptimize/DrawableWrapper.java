/*
 * Converts a view's current Drawable into the matching DrawableInfo subtype, capturing its alpha
 * along with its color or bitmap.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** Reads a view's Drawable as a DrawableInfo. */
final class DrawableWrapper {
    private DrawableWrapper() {
    }

    static DrawableInfo wrap(Drawable d) {
        // A missing drawable becomes a ColorDrawableInfo with neither state nor color.
        if (d == null) return new ColorDrawableInfo(null, null);
        if (d instanceof ColorDrawable) return new ColorDrawableInfo(DrawableState.of(d), ((ColorDrawable) d).getColor());
        if (d instanceof BitmapDrawable) return new BitmapDrawableInfo(DrawableState.of(d), (BitmapDrawable) d);
        // Any other drawable type is rejected by throwing DrawableTag with it.
        throw new DrawableTag(d);
    }
}
