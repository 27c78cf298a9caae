/*
 * Drives the camera flow in Robolectric, starting from the home screen's button. It checks the
 * capture intent, plays the camera app by writing bytes through the granted Uri, then feeds back a
 * result. Success must open GhostBoothActivity with the path of a file holding those bytes; cancel
 * must start nothing. Both must finish the activity.
 */
package com.km.ghostcameraphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.km.ghostcameraphoto.ghostbooth.GhostBoothActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The camera button takes a photo into the ghost booth. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * As on a device, the public folders lie under the external storage that FileProvider serves,
	 * and it stays in one place, since FileProvider keeps its roots once read.
	 */
	@Before
	public void deviceLikeExternalStorage() {
		Path storage = Paths.get("target", "external").toAbsolutePath();
		ShadowEnvironment.setExternalStorageDirectory(storage);
		ShadowEnvironment.setExternalStoragePublicDirectory(storage);
	}

	private CameraActivity openCamera() {
		// With both permissions granted, the home button goes straight to the camera screen
		// instead of asking for them.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		home.onClickPickImage(null);
		Intent start = shadowOf(home).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), start.getComponent().getClassName());
		// The intent HomeScreen started is replayed into a fresh CameraActivity; setup runs
		// onCreate, which launches the capture.
		return Robolectric.buildActivity(CameraActivity.class, start).setup().get();
	}

	@Test
	public void captureOpensTheBoothWithThePhoto() throws Exception {
		CameraActivity camera = openCamera();
		// The capture request is the first intent this activity started for a result.
		ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertTrue((capture.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

		// The camera app writes the photo through the content Uri it was given.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing through the content resolver reaches photoFile only if the Uri maps back to that
		// file, as it must for a real camera app.
		try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
			out.write(new byte[] {1, 2, 3, 4, 5});
		}
		// Passing the request intent back lets Robolectric match the result to the capture request
		// code.
		shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);

		Intent booth = shadowOf(camera).getNextStartedActivity();
		assertEquals(GhostBoothActivity.class.getName(), booth.getComponent().getClassName());
		// Five bytes prove the extra names the very file the Uri wrote to.
		assertEquals(5, new File(booth.getStringExtra("imguri")).length());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void cancelReturnsHome() {
		CameraActivity camera = openCamera();
		// The capture request, read here as a plain started intent; it only identifies the request
		// for receiveResult.
		Intent capture = shadowOf(camera).getNextStartedActivity();
		shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);

		// A cancel must start nothing.
		assertNull(shadowOf(camera).getNextStartedActivity());
		assertTrue(camera.isFinishing());
	}
}
