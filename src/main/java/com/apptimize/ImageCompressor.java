/*
 * Turns a view bitmap into a JPEG-encoded CompressedImage, first scaling it so its longer side
 * becomes 700 pixels. compress encodes the whole scaled frame. compressWithCrop instead asks a
 * BitmapChangeTracker for a changed region and encodes only that part. Each result records the
 * scale used and the region it covers, in scaled coordinates.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {

    private BitmapChangeTracker borderDetector = new BitmapChangeTracker();

    private double scaleFactor(Bitmap bitmap) {
        double maxDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Maps the longer side to 700 pixels: a 1400x1000 bitmap gives 0.5, and a bitmap smaller
        // than 700 gives a factor above 1, so it is enlarged.
        return 700.0 / maxDimension;
    }

    private Bitmap scaleBitmap(Bitmap viewBitmap, double scale) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 1000 * 0.5 + 0.5 = 500.5
        // becomes 500, and 333 * 0.7 + 0.5 = 233.6 becomes 233.
        int height = (int) (viewBitmap.getHeight()*scale + 0.5);
        int width = (int) (viewBitmap.getWidth()*scale + 0.5);

        return Bitmap.createScaledBitmap(viewBitmap, width, height, true);
    }

    private Bitmap cropBitmap(Bitmap bitmap, Rect region) {
        // Rect right and bottom are exclusive edges, so the differences give the crop width and
        // height.
        return Bitmap.createBitmap(bitmap, region.left, region.top, region.right-region.left, region.bottom-region.top);
    }

    private CompressedImage encodeJpeg(Bitmap bitmap, double scale, Rect area, boolean sufficient, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);

        CompressedImage image = new CompressedImage(this);
        image.jpegData = stream;
        image.region = area;
        image.scale = scale;
        image.fullImage = sufficient;
        return image;
    }

    public CompressedImage compress(Bitmap viewBitmap, boolean includeFullImageWhenUnique) {
        int f = CompressedImage.checkFlag;
        double scale = scaleFactor(viewBitmap);

        // Uses the lower quality of 30 when the full image is wanted as unique, and 80 otherwise.
        int quality = includeFullImageWhenUnique ? 30 : 80;

        viewBitmap = scaleBitmap(viewBitmap, scale);
        // The region spans the whole scaled bitmap, and the image is marked as full.
        CompressedImage image = encodeJpeg(viewBitmap, scale, new Rect(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight()), true, quality);

        if (f != 0) {
            CallDepth.counter++;
        }
        return image;
    }

    public CompressedImage compressWithCrop(Bitmap viewBitmap) {
        double scale = scaleFactor(viewBitmap);
        viewBitmap = scaleBitmap(viewBitmap, scale);
        // Detection runs on the scaled bitmap, so the region is in scaled coordinates and can be
        // cropped directly.
        Rect region = borderDetector.getChangedRegion(viewBitmap);

        // A null region means no changed area, so no image is produced.
        if (region == null) {
            return null;
        }

        Bitmap croppedViewBitmap = cropBitmap(viewBitmap, region);
        return encodeJpeg(croppedViewBitmap, scale, region, false, 80);
    }

}
