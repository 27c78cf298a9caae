package com.dexati.face.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayDeque;

/**
 * Stand-in for the maker's face-landmark library, which can't be had here. It takes the largest
 * skin-coloured region of the picture as the face (none when that region is too small to be one)
 * and lays a fixed landmark template over the region's bounds: points 0 and 1 are the outer eye
 * corners, 22 and 24 the brows, 34 and 54 the eye line, 44, 52, 58 and 60 the nose, 4 and 8 the
 * mouth corners, 59 and 61 the top and bottom of the lips, 2 the right cheek; the rest lie on
 * the outline of the bounds.
 */
public class Feature {

	private static final int POINT_COUNT = 62;
	private static final int GRID = 100;

	/** Template index, then x and y as fractions of the face bounds. */
	private static final float[][] TEMPLATE = {
			{0, 0.22f, 0.40f}, {1, 0.78f, 0.40f}, {2, 0.86f, 0.62f}, {4, 0.35f, 0.76f},
			{8, 0.65f, 0.76f}, {22, 0.32f, 0.33f}, {24, 0.68f, 0.33f}, {34, 0.50f, 0.42f},
			{44, 0.42f, 0.60f}, {52, 0.50f, 0.63f}, {54, 0.50f, 0.46f}, {58, 0.58f, 0.60f},
			{59, 0.50f, 0.70f}, {60, 0.46f, 0.66f}, {61, 0.50f, 0.84f}};

	/** One landmark array for the face found, or none. */
	public static PointF[][] detectFaces(Context context, Bitmap bitmap, String path) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int step = Math.max(1, Math.max(width, height) / GRID);
		int cols = width / step;
		int rows = height / step;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		boolean[] skin = new boolean[cols * rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				skin[r * cols + c] = isSkin(pixels[r * step * width + c * step]);
			}
		}

		// Largest 4-connected skin region of the sampled grid, and its bounds in cells.
		boolean[] seen = new boolean[skin.length];
		int best = 0;
		int[] bounds = null;
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		for (int start = 0; start < skin.length; start++) {
			if (!skin[start] || seen[start]) {
				continue;
			}
			int size = 0;
			int[] box = {cols, rows, 0, 0};
			seen[start] = true;
			queue.add(start);
			while (!queue.isEmpty()) {
				int cell = queue.poll();
				int r = cell / cols;
				int c = cell % cols;
				size++;
				box[0] = Math.min(box[0], c);
				box[1] = Math.min(box[1], r);
				box[2] = Math.max(box[2], c);
				box[3] = Math.max(box[3], r);
				int[] next = {c > 0 ? cell - 1 : -1, c < cols - 1 ? cell + 1 : -1, r > 0 ? cell - cols : -1, r < rows - 1 ? cell + cols : -1};
				for (int n : next) {
					if (n >= 0 && skin[n] && !seen[n]) {
						seen[n] = true;
						queue.add(n);
					}
				}
			}
			if (size > best) {
				best = size;
				bounds = box;
			}
		}

		// A face covers at least a hundredth of the picture.
		if (bounds == null || best * 100 < skin.length) {
			return new PointF[0][];
		}

		float left = bounds[0] * step;
		float top = bounds[1] * step;
		float faceWidth = (bounds[2] + 1) * step - left;
		float faceHeight = (bounds[3] + 1) * step - top;
		PointF[] points = new PointF[POINT_COUNT];
		for (int i = 0; i < POINT_COUNT; i++) {
			double angle = 2 * Math.PI * i / POINT_COUNT;
			points[i] = new PointF(left + faceWidth * (0.5f + 0.5f * (float) Math.cos(angle)),
					top + faceHeight * (0.5f + 0.5f * (float) Math.sin(angle)));
		}
		for (float[] t : TEMPLATE) {
			points[(int) t[0]] = new PointF(left + faceWidth * t[1], top + faceHeight * t[2]);
		}
		return new PointF[][] {points};
	}

	/** Element 0 is the vector from between the eyes to the middle of the mouth. */
	public static PointF[] getOrientation(PointF[] points) {
		float eyesX = (points[0].x + points[1].x) / 2;
		float eyesY = (points[0].y + points[1].y) / 2;
		float mouthX = (points[4].x + points[8].x) / 2;
		float mouthY = (points[4].y + points[8].y) / 2;
		return new PointF[] {new PointF(mouthX - eyesX, mouthY - eyesY)};
	}

	private static boolean isSkin(int color) {
		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = color & 0xFF;
		int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
		return r > 95 && g > 40 && b > 20 && spread > 15 && Math.abs(r - g) > 15 && r > g && r > b;
	}
}
