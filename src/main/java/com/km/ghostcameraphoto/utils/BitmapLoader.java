/*
 * Decodes an image file at reduced size in two passes: a bounds-only decode reads the size, then
 * the pixels are decoded with the chosen sample size.
 */
package com.km.ghostcameraphoto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    /**
     * Decodes the file subsampled by the largest power of two that keeps it at least width x
     * height; null when the file can't be decoded.
     */
    public static Bitmap loadScaled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A non-positive size means the bounds decode failed, e.g. for a missing file or one that
        // isn't an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // E.g. a 4000 x 3000 file for 1000 x 1000 gives 2 (2000 x 1500), since 4 would give 750
        // rows.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
