/*
 * Holds an optional colour int and builds a ColorDrawable from it on demand; a null value makes
 * create return null rather than a drawable.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** A plain colour value. */
final class ColorDrawableInfo extends DrawableInfo {
    private final Integer value;

    ColorDrawableInfo(DrawableState state, Integer value) {
        super(state);
        this.value = value;
    }

    Integer getValue() {
        return value;
    }

    @Override
    Drawable create() {
        return value == null ? null : new ColorDrawable(value);
    }
}
