/*
 * Works as a dry run: converters load drawables through it, and getUris reports each distinct URI
 * in the order it was first requested.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** A bridge that loads nothing: it notes each URI a converter asks for, to learn which images a config needs. */
final class UriCollector implements DrawableUriBridge {
    private final List<URI> uris = new ArrayList<>();

    void reset() {
        uris.clear();
    }

    /**
     * Returns a copy, so reset doesn't empty a list a caller is holding.
     */
    List<URI> getUris() {
        return new ArrayList<>(uris);
    }

    @Override
    public URI getUri(Drawable drawable) {
        return null;
    }

    @Override
    public void recycle(Drawable drawable) {
    }

    @Override
    public Drawable loadDrawable(URI uri) {
        // The contains check keeps each URI once; it is linear in the size of the list.
        if (!uris.contains(uri)) uris.add(uri);
        // A fresh 1x1 ALPHA_8 bitmap drawable is returned, so callers always get a non-null
        // drawable.
        return new BitmapDrawable(Resources.getSystem(), Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8));
    }

    @Override
    public Resources getResources() {
        return Resources.getSystem();
    }
}
