/*
 * Subclasses create a fresh Drawable. toDrawable then gives it an alpha state, preferring this
 * value's own state and falling back to the current value's, so a value with no recorded alpha
 * keeps the view's existing alpha.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

/** A drawable value of a view property, which becomes a Drawable given the view's current one. */
abstract class DrawableInfo {
    DrawableUriBridge converter;
    DrawableState state;

    DrawableInfo(DrawableState state) {
        this.state = state;
    }

    void setConverter(DrawableUriBridge converter) {
        this.converter = converter;
    }

    void setState(DrawableState state) {
        this.state = state;
    }

    /** Writes the drawable's state next to its value. */
    void writeTo(JSONObject json) {
        if (state != null) state.writeTo(json);
    }

    abstract Drawable create();

    Drawable toDrawable(DrawableInfo current) {
        Drawable d = create();
        // Example: this.state is null and current.state has alpha 128, so the new drawable gets
        // alpha 128; if both are null, the drawable is returned untouched.
        DrawableState s = state != null ? state : current == null ? null : current.state;
        if (d != null && s != null) s.applyTo(d);
        return d;
    }
}
