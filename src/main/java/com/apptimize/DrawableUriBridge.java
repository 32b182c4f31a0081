package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;

public interface DrawableUriBridge {
    URI getUri(Drawable drawable);
    void recycle(Drawable drawable);
    Drawable loadDrawable(URI uri);
    Resources getResources();
}
