/*
 * Mutable holder for one compressed screenshot; only the compressor is fixed at construction, and
 * the bytes, region, scale and fullImage flag are filled in afterwards.
 */
package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** A JPEG-encoded screenshot: the bytes, the region of the scaled frame they cover, the scale, and whether it is the whole frame. */
final class CompressedImage {
    static int checkFlag;
    final ImageCompressor compressor;
    ByteArrayOutputStream jpegData;
    Rect region;
    double scale;
    boolean fullImage;

    CompressedImage(ImageCompressor compressor) {
        this.compressor = compressor;
    }
}
