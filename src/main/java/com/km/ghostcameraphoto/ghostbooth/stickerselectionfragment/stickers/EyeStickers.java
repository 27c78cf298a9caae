/*
 * Three eye drawables offered as one sticker set, each wrapped in a StickerOption.
 */
package com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers;

import com.km.ghostcameraphoto.R;

public class EyeStickers {

    public static StickerOption[] items = {
            new StickerOption(R.drawable.z_eye_001),
            new StickerOption(R.drawable.z_eye_002),
            new StickerOption(R.drawable.z_eye_003)};
}
