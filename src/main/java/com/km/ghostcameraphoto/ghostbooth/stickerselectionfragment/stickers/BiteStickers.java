/*
 * Three bite-wound drawables offered as one sticker set, each wrapped in a StickerOption.
 */
package com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers;

import com.km.ghostcameraphoto.R;

public class BiteStickers {

    public static StickerOption[] items = {
            new StickerOption(R.drawable.z_bite_wound_001),
            new StickerOption(R.drawable.z_bite_wound_002),
            new StickerOption(R.drawable.z_bite_wound_003)};
}
