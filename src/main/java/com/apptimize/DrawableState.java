/*
 * Captures a drawable's alpha, writes it into a JSON object under a single key and later restores
 * it onto another drawable.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/** The state a drawable is drawn with (its alpha). */
final class DrawableState {
    private static final String ALPHA = "alpha";
    final int alpha;

    DrawableState(int alpha) {
        this.alpha = alpha;
    }

    static DrawableState of(Drawable d) {
        // A null drawable yields a null state, which DrawableInfo treats as having no state to
        // apply.
        return d == null ? null : new DrawableState(d.getAlpha());
    }

    static DrawableState fromJson(JSONObject json) {
        // If the key is absent the result is null rather than a default state; if it is present
        // but not an integer, optInt falls back to 255.
        return json.has(ALPHA) ? new DrawableState(json.optInt(ALPHA, 255)) : null;
    }

    void writeTo(JSONObject json) {
        try {
            json.put(ALPHA, alpha);
        } catch (JSONException e) {
            // JSON failures are rethrown as the unchecked TextBase, so callers need no throws
            // clause.
            throw new TextBase(e.getMessage());
        }
    }

    void applyTo(Drawable d) {
        d.setAlpha(alpha);
    }
}
