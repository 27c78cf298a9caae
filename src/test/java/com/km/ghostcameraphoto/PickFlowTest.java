/*
 * Follows each way into the gallery picker: the booth button with request 1001, a denial leading
 * to settings, the rationale snackbar asking with 125, and retry on NoFaceDemoActivity with 204.
 * pickFirst plays the picker and returns the chosen result to the caller. The caller must then
 * start GhostBoothActivity with the picked path. Files get set modification times, so the expected
 * list order is newest first.
 */
package com.km.ghostcameraphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.ghostcameraphoto.ghostbooth.GhostBoothActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Picking a photo from the gallery, from HomeScreen and from NoFaceDemoActivity. */
@RunWith(RobolectricTestRunner.class)
public class PickFlowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes a three-byte file into a public folder and sets its time, so the picker's ordering
	 * can be checked.
	 */
	private File writePicture(String folder, String name, long modified) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(folder);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] {1, 2, 3});
		}
		// Milliseconds since the epoch; only the order of these values matters.
		file.setLastModified(modified);
		return file;
	}

	/** Opens the picker from the intent the activity started, taps the first entry and hands the result back. */
	private Intent pickFirst(Activity caller, int requestCode, String... expectedNames) {
		// The caller's next for-result intent must be the picker, under the given code.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(GalleryTabActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(requestCode, request.requestCode);
		GalleryTabActivity gallery = Robolectric.buildActivity(GalleryTabActivity.class, request.intent).setup().get();
		assertEquals(caller.getString(R.string.choose_image), gallery.getTitle().toString());
		// The list is the picker's only content child; populateItems builds its rows without a
		// real layout pass.
		ListView list = (ListView) ((android.view.ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).populateItems();
		// Only the named leading rows are checked, in order.
		for (int i = 0; i < expectedNames.length; i++) {
			assertEquals(expectedNames[i], ((TextView) list.getChildAt(i)).getText().toString());
		}
		shadowOf(list).performItemClick(0);
		// A tap must set RESULT_OK with the chosen file in the result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		Intent result = shadowOf(gallery).getResultIntent();
		// Delivers that result to the caller under the original request, as if the picker had just
		// finished.
		shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, result);
		return result;
	}

	private void clickSnackbarAction(Activity activity, int actionText) {
		// Runs pending main-thread work so the snackbar is showing before its action is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// The action button of the design library's snackbar.
		TextView action = activity.findViewById(android.support.design.R.id.snackbar_action);
		assertNotNull(action);
		assertEquals(activity.getString(actionText), action.getText().toString());
		action.performClick();
	}

	private void assertOpensAppSettings() {
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// Settings must open on this app's own package.
		assertEquals("package:com.km.ghostcameraphoto", settings.getDataString());
	}

	@Test
	public void ghostBoothButtonPicksAPictureIntoTheBooth() throws Exception {
		// new.jpg is newer, so it must head the list, even though it sits in a different folder.
		writePicture(Environment.DIRECTORY_PICTURES, "old.png", 1_000_000L);
		File newest = writePicture(Environment.DIRECTORY_DCIM, "new.jpg", 2_000_000L);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);

		home.onClickGhostBooth(null);
		Intent picked = pickFirst(home, 1001, "new.jpg", "old.png");

		// The picker returns the path under "path"; the home screen passes it on under "imguri".
		assertEquals(newest.getAbsolutePath(), picked.getStringExtra("path"));
		Intent booth = shadowOf(home).getNextStartedActivity();
		assertEquals(GhostBoothActivity.class.getName(), booth.getComponent().getClassName());
		assertEquals(newest.getAbsolutePath(), booth.getStringExtra("imguri"));
	}

	@Test
	public void missingPermissionsAreRequestedThenDenialLeadsToSettings() {
		// Nothing granted, so the button asks for both permissions under the same code as the
		// picker.
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		home.onClickGhostBooth(null);

		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		assertEquals(1001, request.requestCode);
		assertEquals(2, request.requestedPermissions.length);

		// Denying both makes the home screen offer a snackbar whose action opens the app's
		// settings.
		home.onRequestPermissionsResult(1001, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		clickSnackbarAction(home, R.string.goToPermissionSetting);
		assertOpensAppSettings();
	}

	@Test
	public void rationaleSnackbarAsksAgain() {
		// With a camera rationale due, the pick button shows a snackbar first and requests nothing
		// yet.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		home.onClickPickImage(null);
		assertTrue(shadowOf(home).getLastRequestedPermission() == null);

		// The snackbar's done action makes the request under code 125, camera first, then storage.
		clickSnackbarAction(home, R.string.done);
		ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
		assertEquals(125, request.requestCode);
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
	}

	@Test
	public void noFaceScreenRetryPicksAnotherPicture() throws Exception {
		File picture = writePicture(Environment.DIRECTORY_PICTURES, "retry.jpeg", 3_000_000L);
		// Retry needs read and write storage, not the camera.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		NoFaceDemoActivity noFace = Robolectric.setupActivity(NoFaceDemoActivity.class);
		assertEquals(noFace.getString(R.string.demo_selected_pic), noFace.getSupportActionBar().getTitle().toString());

		noFace.onClickRetry(null);
		pickFirst(noFace, 204, "retry.jpeg");

		Intent booth = shadowOf(noFace).getNextStartedActivity();
		assertEquals(GhostBoothActivity.class.getName(), booth.getComponent().getClassName());
		assertEquals(picture.getAbsolutePath(), booth.getStringExtra("imguri"));
		// The demo screen finishes once it hands off to the booth.
		assertTrue(noFace.isFinishing());
	}

	@Test
	public void noFaceScreenUpArrowCancelAndDenial() {
		NoFaceDemoActivity noFace = Robolectric.setupActivity(NoFaceDemoActivity.class);
		// An empty grant array counts as a denial and still leads to the settings snackbar.
		noFace.onRequestPermissionsResult(204, new String[0], new int[0]);
		clickSnackbarAction(noFace, R.string.goToPermissionSetting);
		assertOpensAppSettings();

		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		noFace.onClickRetry(null);
		ShadowActivity.IntentForResult request = shadowOf(noFace).getNextStartedActivityForResult();
		// Cancelling the picker finishes the demo screen.
		shadowOf(noFace).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(noFace.isFinishing());

		NoFaceDemoActivity other = Robolectric.setupActivity(NoFaceDemoActivity.class);
		// The up arrow, as a menu item with the home id, finishes a fresh demo screen.
		MenuItem up = new RoboMenuItem(android.R.id.home);
		other.onOptionsItemSelected(up);
		assertTrue(other.isFinishing());
	}
}
