/*
 * Resizes a bitmap by one factor for both sides, so it keeps its aspect ratio and fits the bounds.
 */
package com.km.ghostcameraphoto.utils;

import android.graphics.Bitmap;

public class ImageScaler {

    public enum ScaleMode {
        /** The whole bitmap inside the bounds, aspect ratio kept. */
        FIT
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height, ScaleMode mode) {
        // The smaller ratio decides; e.g. a 400 x 200 bitmap into 100 x 100 gives 0.25, hence 100
        // x 50.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is kept at least one pixel, since createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
