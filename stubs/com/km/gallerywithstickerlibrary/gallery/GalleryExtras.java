package com.km.gallerywithstickerlibrary.gallery;

/**
 * Stand-in for the maker's gallery library, which can't be had here: the extras that
 * GalleryTabActivity reads.
 */
public class GalleryExtras {
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_IS_MULTI_SELECT = "isMultiSelect";
	public static final String EXTRA_SHOW_STICKERS = "showStickers";
	public static final String EXTRA_SHOW_CAMERA = "showCamera";
}
