/*
 * Maps drawables to the URIs they were loaded from, using two maps in HostContext. uriByDrawable
 * answers getUri, drawablesByUri answers loadDrawable, and recycle clears a drawable from both.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/** The image loader's bridge: the URI a loaded drawable came from, and the drawable loaded for a URI. */
final class ImageDrawableBridge implements DrawableUriBridge {
    private final HostContext host;

    ImageDrawableBridge(HostContext host) {
        this.host = host;
    }

    @Override
    public URI getUri(Drawable drawable) throws URISyntaxException {
        URI uri = host.uriByDrawable.get(drawable);
        if (uri == null) {
            // An unmapped drawable is reported as a URISyntaxException. Its input is the
            // drawable's string form ("null" for null) and its reason is this class's simple name.
            throw new URISyntaxException(String.valueOf(drawable), ImageDrawableBridge.class.getSimpleName());
        }
        return uri;
    }

    @Override
    public void recycle(Drawable drawable) {
        URI uri = host.uriByDrawable.remove(drawable);
        if (uri != null) host.drawablesByUri.remove(uri);
    }

    @Override
    public Drawable loadDrawable(URI uri) {
        return host.drawablesByUri.get(uri);
    }

    @Override
    public Resources getResources() {
        return host.getResources();
    }
}
