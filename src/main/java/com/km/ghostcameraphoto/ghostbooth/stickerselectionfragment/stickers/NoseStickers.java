/*
 * Three nose drawables offered as one sticker set, each wrapped in a StickerOption.
 */
package com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers;

import com.km.ghostcameraphoto.R;

public class NoseStickers {

    public static StickerOption[] items = {
            new StickerOption(R.drawable.nose_01),
            new StickerOption(R.drawable.nose_02),
            new StickerOption(R.drawable.nose_03)};
}
