/*
 * Opens GhostBoothActivity with the path of a generated file in the "imguri" extra, idles the main
 * looper, then reads the StickerView's sticker list. The tests check where a face's four stickers
 * land, the menu's switch and save actions, and tapping, dragging and deleting by touch. A text
 * file with a .jpg name stands for an unreadable photo. Failing input must end in a toast and a
 * finishing activity, and saving must end in SharingActivity opened on a JPEG as tall as the view.
 */
package com.km.ghostcameraphoto.ghostbooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.km.ghostcameraphoto.NoFaceDemoActivity;
import com.km.ghostcameraphoto.R;
import com.km.ghostcameraphoto.SharingActivity;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.model.StickerItem;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.BiteStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.EyeStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.MouthStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.NoseStickers;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.stickers.StickerOption;
import com.km.ghostcameraphoto.ghostbooth.stickerselectionfragment.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Stickers on a face, switching, editing and saving them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GhostBoothActivityTest {

	@Before
	public void runTasksInPlace() {
		// With tasks run in place, one idle() of the main looper is enough to finish loading and
		// saving before the checks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A 480x640 JPEG on a blue ground, with a skin-coloured oval when withFace. */
	private String writePhoto(boolean withFace) throws Exception {
		Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		// The ground is blue-dominant, unlike the red-dominant skin colour of the oval.
		canvas.drawColor(Color.rgb(40, 80, 160));
		if (withFace) {
			Paint skin = new Paint();
			skin.setColor(Color.rgb(224, 160, 128));
			// The oval is centred at x 240, the picture's middle, and covers about 20% of it (pi x
			// 120 x 160 is about 60,300 of 307,200 pixels).
			canvas.drawOval(new RectF(120, 140, 360, 460), skin);
		}
		// Every call writes the same cache file, so each test's photo replaces the last one.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getPath();
	}

	private GhostBoothActivity open(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GhostBoothActivity.class).putExtra("imguri", path);
		GhostBoothActivity booth = Robolectric.buildActivity(GhostBoothActivity.class, intent).setup().get();
		// Idling lets work posted during setup finish before the test reads the view.
		shadowOf(Looper.getMainLooper()).idle();
		return booth;
	}

	private static StickerView stickerView(GhostBoothActivity booth) {
		return booth.findViewById(R.id.photoView);
	}

	/** One sticker a slot, mouth, bite, eye and nose in that order, each from its own set. */
	private static void assertOneStickerPerSlot(List<StickerItem> stickers) {
		// This order fixes the indices used by the other tests: 0 mouth, 1 bite, 2 eye, 3 nose.
		StickerOption[][] sets = {MouthStickers.items, BiteStickers.items, EyeStickers.items, NoseStickers.items};
		assertEquals(4, stickers.size());
		for (int i = 0; i < 4; i++) {
			boolean inSet = false;
			for (StickerOption option : sets[i]) {
				// Stickers are matched by resource id, so any member of the slot's set passes.
				inSet |= option.getResId() == stickers.get(i).getResId();
			}
			assertTrue("slot " + i, inSet);
		}
	}

	private static void touch(StickerView view, int action, float x, float y) {
		// Down and event times are both 0, and the events are never recycled.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void faceGetsStickersInPlace() throws Exception {
		GhostBoothActivity booth = open(writePhoto(true));
		List<StickerItem> stickers = stickerView(booth).getImages();

		assertOneStickerPerSlot(stickers);
		float middle = stickerView(booth).getWidth() / 2f;
		for (StickerItem sticker : stickers) {
			// Each sticker must lie within an eighth of the view's width of its middle; for a view
			// 480 px wide that is 240 plus or minus 60.
			assertEquals(middle, sticker.getCenterX(), stickerView(booth).getWidth() / 8f);
		}
		float mouthY = stickers.get(0).getCenterY();
		float eyeY = stickers.get(2).getCenterY();
		float noseY = stickers.get(3).getCenterY();
		// Screen y grows downward, so eyes over nose over mouth means increasing y; the bite
		// slot's height is not checked.
		assertTrue(eyeY < noseY && noseY < mouthY);
	}

	@Test
	public void noFaceOpensTheNoFaceScreen() throws Exception {
		GhostBoothActivity booth = open(writePhoto(false));

		assertEquals(booth.getString(R.string.face_not_detected_toast), ShadowToast.getTextOfLatestToast());
		assertEquals(NoFaceDemoActivity.class.getName(), shadowOf(booth).getNextStartedActivity().getComponent().getClassName());
		assertTrue(booth.isFinishing());
	}

	@Test
	public void unreadableFileIsRefused() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
		try (FileOutputStream out = new FileOutputStream(text)) {
			// The file has a .jpg name but holds text that no image decoder reads.
			out.write("not a picture".getBytes());
		}
		GhostBoothActivity booth = open(text.getPath());

		assertEquals(booth.getString(R.string.not_supported_file), ShadowToast.getTextOfLatestToast());
		assertTrue(booth.isFinishing());
	}

	@Test
	public void switchReplacesEveryStickerFromItsSet() throws Exception {
		GhostBoothActivity booth = open(writePhoto(true));
		// The list is copied so the comparison holds whether or not getImages hands back a list
		// that the switch changes.
		List<StickerItem> before = new ArrayList<>(stickerView(booth).getImages());

		booth.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch));

		List<StickerItem> after = stickerView(booth).getImages();
		assertOneStickerPerSlot(after);
		for (StickerItem old : before) {
			assertFalse(after.contains(old));
		}

		// This activity is built with create() only and no extras, so no photo has loaded;
		// switching must still fill all four slots.
		GhostBoothActivity second = Robolectric.buildActivity(GhostBoothActivity.class).create().get();
		second.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch));
		assertOneStickerPerSlot(stickerView(second).getImages());
	}

	@Test
	public void tapSelectsDragMovesAndDeleteIconRemoves() throws Exception {
		GhostBoothActivity booth = open(writePhoto(true));
		StickerView view = stickerView(booth);
		StickerItem nose = view.getImages().get(3);
		float x = nose.getCenterX();
		float y = nose.getCenterY();

		// A single down, move, up sequence is expected both to select the sticker and to drag it
		// by (20, 10).
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, x + 20, y + 10);
		touch(view, MotionEvent.ACTION_UP, x + 20, y + 10);
		assertTrue(nose.isSelected());
		assertFalse(view.getImages().get(0).isSelected());
		assertEquals(ContextCompat.getColor(booth, R.color.colorAccent), nose.getBorderColor());
		assertEquals(x + 20, nose.getCenterX(), 0.01f);
		assertEquals(y + 10, nose.getCenterY(), 0.01f);

		float[] corners = nose.getCorners();
		// The touch lands on the point at indices 2 and 3 of getCorners(), where the test expects
		// the delete icon, with down and up and no move in between.
		touch(view, MotionEvent.ACTION_DOWN, corners[2], corners[3]);
		touch(view, MotionEvent.ACTION_UP, corners[2], corners[3]);
		assertEquals(3, view.getImages().size());
		assertFalse(view.getImages().contains(nose));
	}

	@Test
	public void saveWritesTheComposedJpegAndOpensSharing() throws Exception {
		GhostBoothActivity booth = open(writePhoto(true));
		StickerView view = stickerView(booth);
		// The sticker is selected on purpose, because saving must clear the selection, as checked
		// after the save.
		view.getImages().get(0).setSelected(true);

		booth.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(view.getImages().get(0).isSelected());
		Intent sharing = shadowOf(booth).getNextStartedActivity();
		assertEquals(SharingActivity.class.getName(), sharing.getComponent().getClassName());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is read, which fills outMimeType and outHeight; decodeFile itself
		// returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(sharing.getStringExtra("imageUrl"), options);
		assertEquals("image/jpeg", options.outMimeType);
		// The saved picture takes the view's height rather than the photo's 640; its width is not
		// checked.
		assertEquals(view.getHeight(), options.outHeight);
		assertTrue(booth.isFinishing());
	}

	@Test
	public void saveBeforeThePhotoHasLoadedIsRefused() {
		// The activity is built with create() alone and no extras, so no photo has been decoded
		// when save is chosen.
		GhostBoothActivity booth = Robolectric.buildActivity(GhostBoothActivity.class).create().get();

		booth.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));

		assertEquals(booth.getString(R.string.unable_to_save), ShadowToast.getTextOfLatestToast());
	}
}
