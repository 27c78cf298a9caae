/*
 * Three mouth drawables offered as one sticker set, each wrapped in a StickerOption.
 */
package com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers;

import com.km.ghostcameraphoto.R;

public class MouthStickers {

    public static StickerOption[] items = {
            new StickerOption(R.drawable.z_mouth_001),
            new StickerOption(R.drawable.z_mouth_002),
            new StickerOption(R.drawable.z_mouth_003)};
}
