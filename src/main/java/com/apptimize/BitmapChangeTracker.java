/*
 * Reports the bounding rectangle of pixels that changed between successive bitmaps passed to
 * getChangedRegion. Two byte buffers take turns receiving each new frame, so after a copy one
 * holds the previous frame and the other the current one, and computeDiffRect compares them byte
 * by byte. A first bitmap or a resized one resets the buffers, and the whole area is reported as
 * changed.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapChangeTracker {
    private static final String logTag = BitmapChangeTracker.class.getSimpleName();
    private ByteBuffer[] pixelBuffers = new ByteBuffer[2];
    /**
     * Names the buffer the next frame is copied into. It is set to 1 after a reset because buffer
     * 0 then holds the stored frame.
     */
    private int bufferIndex = 1;
    private Rect lastBounds = new Rect();

    private void storeBitmap(Bitmap bitmap) {
        int dataSize = bitmap.getHeight() * bitmap.getRowBytes();
        pixelBuffers[0] = ByteBuffer.allocate(dataSize);
        pixelBuffers[1] = ByteBuffer.allocate(dataSize);
        bitmap.copyPixelsToBuffer(pixelBuffers[0]);
        pixelBuffers[0].rewind();
        bufferIndex = 1;
        lastBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private boolean sameSize(Bitmap current) {
        Rect nextBounds = new Rect(0, 0, current.getWidth(), current.getHeight());
        return (nextBounds.width() == lastBounds.width()) &&
                (nextBounds.height() == lastBounds.height());
    }

    public Rect getChangedRegion(Bitmap bitmap) {
        int dataSize = bitmap.getHeight() * bitmap.getRowBytes();

        // A first call, a change in byte size or a change in width or height leaves nothing
        // comparable, so the frame becomes the new baseline and everything counts as changed.
        if (pixelBuffers[0] == null || dataSize != pixelBuffers[0].capacity() || !sameSize(bitmap)) {
            storeBitmap(bitmap);
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        bitmap.copyPixelsToBuffer(pixelBuffers[bufferIndex]);
        pixelBuffers[bufferIndex].rewind();
        bufferIndex = 1 - bufferIndex;

        int bytesPerRow = bitmap.getRowBytes();
        int bytesPerPixel = bytesPerRow / bitmap.getWidth();

        Rect region = computeDiffRect(bitmap.getWidth(), bitmap.getHeight(), bytesPerRow, bytesPerPixel);

        // copyPixelsToBuffer and the scan's get calls both advance buffer positions, so rewinding
        // lets the next copy and scan start at byte zero.
        pixelBuffers[0].rewind();
        pixelBuffers[1].rewind();

        return region;
    }

    private Rect computeDiffRect(int width, int height, int bytesPerRow, int bytesPerPixel) {
        int left = Integer.MAX_VALUE;
        int right = 0;
        int top = Integer.MAX_VALUE;
        int bottom = 0;

        for (int i = 0; i < pixelBuffers[0].capacity(); i++) {
            byte b0 = pixelBuffers[0].get();
            byte b1 = pixelBuffers[1].get();
            if (b0 != b1) {
                // With 400 bytes per row on a 100-pixel-wide bitmap, bytesPerPixel is 4, so byte
                // 1205 maps to x = (1205 % 400) / 4 = 1 and y = 1205 / 400 = 3.
                int x = (i % bytesPerRow) / bytesPerPixel;
                left = Math.min(x, left);
                right = Math.max(x, right);
                int y = i / bytesPerRow;
                top = Math.min(y, top);
                bottom = Math.max(y, bottom);
            }
        }

        // If no byte differed, left stays above right, and null signals an unchanged frame.
        if (left > right || top > bottom) {
            return null;
        }

        // Adding one makes the bounds exclusive, and clamping covers padding bytes that map past
        // the width; a lone change at (1, 3) yields Rect(1, 3, 2, 4).
        bottom = Math.min(height, bottom + 1);
        right = Math.min(width, right + 1);

        return new Rect(left, top, right, bottom);
    }
}
