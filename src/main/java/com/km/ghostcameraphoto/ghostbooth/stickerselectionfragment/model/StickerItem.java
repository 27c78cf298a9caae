/*
 * Holds one placed sticker's bitmap and transform, and builds from them the matrix that
 * StickerView draws with. Corners, hit testing and the delete-icon test are all derived from that
 * matrix. So they follow every change made through setCenter, setAngle and the scale setters.
 * Selection, border colour and delete icon are display state, read by the view while it draws and
 * handles touches.
 */
package com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker on the StickerView: its bitmap drawn around (centerX, centerY), scaled, and turned by
 * angle radians.
 */
public class StickerItem {

    private final Bitmap bitmap;
    private final float borderWidth;
    private int resId;
    private int borderColor;
    private Bitmap deleteIcon;
    /**
     * In radians; converted to degrees only when the matrix is built.
     */
    private float angle;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float centerX;
    private float centerY;
    private boolean selected;

    public StickerItem(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        // Two density-independent pixels in screen pixels, e.g. 3 on a screen of density 1.5.
        this.borderWidth = 2 * res.getDisplayMetrics().density;
    }

    /** Maps the bitmap's own pixels to view coordinates. */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        // Order matters: moving the bitmap's centre to the origin first makes the scale and
        // rotation turn about that centre. The last translate then puts it at (centerX, centerY).
        // For a 100 x 50 bitmap at scale 1, angle 0 and centre (200, 300), pixel (0, 0) lands at
        // (150, 275).
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate((float) Math.toDegrees(angle));
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    /** The bitmap's corners in view coordinates: top-left, top-right, bottom-right, bottom-left. */
    public float[] getCorners() {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        float[] corners = {0, 0, w, 0, w, h, 0, h};
        // mapPoints overwrites the x/y pairs in place; top-right ends up at indexes 2 and 3, the
        // spot the delete icon uses.
        getMatrix().mapPoints(corners);
        return corners;
    }

    /**
     * Maps the touch point back into the bitmap's own pixels, so the test follows the rotated and
     * scaled outline, not an axis-aligned box.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // When the matrix can't be inverted, as with a scale of zero, invert leaves inverse as the
        // identity, so the raw point is tested against the bitmap size.
        getMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Edges count as inside.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    /** Whether (x, y) falls on the delete icon, drawn centred on the top-right corner. */
    public boolean isOnDeleteIcon(float x, float y) {
        // Without an icon there is nothing to hit.
        if (deleteIcon == null) {
            return false;
        }
        float[] corners = getCorners();
        // A box of the icon's own size around the top-right corner; it does not turn with the
        // sticker.
        return Math.abs(x - corners[2]) <= deleteIcon.getWidth() / 2f && Math.abs(y - corners[3]) <= deleteIcon.getHeight() / 2f;
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public Bitmap getDeleteIcon() {
        return deleteIcon;
    }

    public void setDeleteIcon(Bitmap deleteIcon) {
        this.deleteIcon = deleteIcon;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
