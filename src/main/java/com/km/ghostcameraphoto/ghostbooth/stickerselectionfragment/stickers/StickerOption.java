/*
 * Wraps a single drawable resource id, fixed at construction, for listing in a sticker set.
 */
package com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers;

/** One sticker of a set, by its drawable. */
public class StickerOption {

    private final int resId;

    public StickerOption(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
