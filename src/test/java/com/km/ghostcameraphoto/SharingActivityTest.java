/*
 * Writes a 40x30 JPEG into the Pictures folder of a redirected external storage, opens
 * SharingActivity on its path and checks the image view. It then triggers the share handler and
 * inspects the chooser that handler starts, down to the bytes its content URI serves.
 */
package com.km.ghostcameraphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The saved picture is shown and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingActivityTest {

	@Test
	public void showsAndSharesTheSavedPicture() throws Exception {
		// As on a device, the public folders lie under the external storage that FileProvider
		// serves, which stays in one place since FileProvider keeps its roots once read.
		Path storage = Paths.get("target", "external").toAbsolutePath();
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
		File saved = new File(storage.resolve("Pictures").toFile(), "saved.jpg");
		saved.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(saved)) {
			// The 40 px width is what the image view's drawable must report below.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		// The extra holds a plain file path, not a URI.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), SharingActivity.class).putExtra("imageUrl", saved.getPath());
		// setup() runs the activity through create, start and resume before any view is read.
		SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, start).setup().get();
		assertEquals(40, ((ImageView) sharing.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());

		// Passing null as the clicked view works only while onClickShare never reads its argument.
		sharing.onClickShare(null);
		Intent chooser = shadowOf(sharing).getNextStartedActivity();
		assertEquals(sharing.getString(R.string.lbl_share_img), chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The share intent itself travels inside the chooser as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// Without the read grant the receiving app could not open the content URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		try (InputStream in = sharing.getContentResolver().openInputStream(stream)) {
			// Equal bytes show that the URI resolves to the very file that was saved.
			assertArrayEquals(Files.readAllBytes(saved.toPath()), in.readAllBytes());
		}
	}
}
