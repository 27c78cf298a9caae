/*
 * Draws the background bitmap centred, then each StickerItem in list order, so the last one added
 * is on top. Touch handling walks the list from the end to match that stacking. A down first
 * checks the delete icons of selected stickers, then takes the topmost sticker under the finger as
 * the one to drag and the only one selected. Moves shift it by the distance since the previous
 * event. getSavedBitmap renders the same drawing off screen.
 */
package com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.model.StickerItem;

import java.util.ArrayList;

/**
 * Shows a photo, centred, with stickers over it. A tap selects the topmost sticker under it, a
 * drag moves it, and a tap on the selected sticker's delete icon removes it.
 */
public class StickerView extends View {

    /**
     * List order is z-order, index 0 at the bottom; getImages returns this same list, so callers
     * see and change the live stickers.
     */
    private final ArrayList<StickerItem> images = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    /**
     * Decides in getSavedBitmap whether the output is cut down to the photo's area.
     */
    private boolean isBGGallery;
    /**
     * The sticker under the current gesture, or null; set on down, cleared on up or cancel.
     */
    private StickerItem dragged;
    /**
     * Position of the previous touch event, so each move is measured from the event before it.
     */
    private float lastX;
    private float lastY;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Borders are outlines only; colour and width are set per sticker as it is drawn.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setIsBGGallery(boolean isBGGallery) {
        this.isBGGallery = isBGGallery;
    }

    public void addSticker(StickerItem item) {
        images.add(item);
        invalidate();
    }

    /** Removes every sticker made from that drawable. */
    public void removeStickers(int resId) {
        // Walks backwards so a removal doesn't shift entries that are still to be checked; every
        // match goes, not just the first.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).getResId() == resId) {
                images.remove(i);
            }
        }
        invalidate();
    }

    /** Centres the sticker added last on the rect. */
    public void positionSticker(Context context, RectF rect) {
        // With no stickers this does nothing.
        if (!images.isEmpty()) {
            images.get(images.size() - 1).setCenter(rect.centerX(), rect.centerY());
        }
    }

    public ArrayList<StickerItem> getImages() {
        return images;
    }

    /** The photo with its stickers, cropped to the photo when it is a gallery background. */
    public Bitmap getSavedBitmap() {
        // The whole view is drawn, including any selection border and delete icon; createBitmap
        // throws on a zero size, so the view must be laid out first.
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(full));
        if (isBGGallery && bitmap != null) {
            RectF photo = photoRect();
            // Cuts out the photo's own area; e.g. a 1080 x 1920 view with an 800 x 600 photo gives
            // the region at (140, 660), 800 x 600 in size.
            return Bitmap.createBitmap(full, (int) photo.left, (int) photo.top, bitmap.getWidth(), bitmap.getHeight());
        }
        return full;
    }

    public void release() {
        // Afterwards onDraw draws nothing until a new bitmap or sticker is set.
        images.clear();
        bitmap = null;
    }

    private RectF photoRect() {
        // Centres the photo, e.g. a 1080-wide view and an 800-wide photo give left = 140; left and
        // top are held at 0 or more.
        float left = (getWidth() - bitmap.getWidth()) / 2f;
        float top = (getHeight() - bitmap.getHeight()) / 2f;
        return new RectF(Math.max(0, left), Math.max(0, top), left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            RectF photo = photoRect();
            canvas.drawBitmap(bitmap, photo.left, photo.top, paint);
        }
        for (StickerItem item : images) {
            // Each sticker's own matrix places, scales and turns it; later items cover earlier
            // ones.
            canvas.drawBitmap(item.getBitmap(), item.getMatrix(), paint);
            if (item.isSelected()) {
                float[] c = item.getCorners();
                borderPaint.setColor(item.getBorderColor());
                borderPaint.setStrokeWidth(item.getBorderWidth());
                // Four segments as x/y pairs, top-left to top-right to bottom-right to bottom-left
                // and back, so the border turns with the sticker.
                canvas.drawLines(new float[] {c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                        c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, borderPaint);
                Bitmap icon = item.getDeleteIcon();
                if (icon != null) {
                    // Centred on the top-right corner, the same spot isOnDeleteIcon tests.
                    canvas.drawBitmap(icon, c[2] - icon.getWidth() / 2f, c[3] - icon.getHeight() / 2f, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts with nothing dragged.
                dragged = null;
                // Delete icons are checked first, from the top of the stack, so a tap on one
                // removes its sticker even where another sticker covers it. The gesture then ends
                // with nothing dragged.
                for (int i = images.size() - 1; i >= 0; i--) {
                    StickerItem item = images.get(i);
                    if (item.isSelected() && item.isOnDeleteIcon(x, y)) {
                        images.remove(i);
                        invalidate();
                        return true;
                    }
                }
                // Stops at the first hit from the end, which is the topmost sticker under the
                // touch.
                for (int i = images.size() - 1; i >= 0 && dragged == null; i--) {
                    if (images.get(i).contains(x, y)) {
                        dragged = images.get(i);
                    }
                }
                // Only the hit sticker stays selected; a tap on empty space clears every
                // selection.
                for (StickerItem item : images) {
                    item.setSelected(item == dragged);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    // Adds the change since the previous event; e.g. a sticker centred at (200,
                    // 300), dragged from (50, 50) to (60, 45), moves to (210, 295).
                    dragged.setCenter(dragged.getCenterX() + x - lastX, dragged.getCenterY() + y - lastY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragged = null;
                break;
        }
        // Recorded for every action, down included, so the first move is measured from the down
        // position.
        lastX = x;
        lastY = y;
        // Always consumes the event, so this view receives the rest of the gesture.
        return true;
    }
}
