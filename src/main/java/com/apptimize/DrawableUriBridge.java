/*
 * Contract for turning a Drawable into a URI and back, releasing a Drawable, and exposing a
 * Resources instance.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

public interface DrawableUriBridge {
    URI getUri(Drawable drawable) throws URISyntaxException;
    void recycle(Drawable drawable);
    Drawable loadDrawable(URI uri);
    Resources getResources();
}
