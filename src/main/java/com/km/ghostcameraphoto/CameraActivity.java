/*
 * Launches the system camera from onCreate and passes the photo on from onActivityResult. The
 * camera gets a FileProvider content Uri for a new JPEG in the app's Pictures folder, with write
 * access granted. photoFile is the only state shared by the two callbacks: an OK capture sends its
 * path to GhostBoothActivity under "imguri". Every result finishes the activity.
 */
package com.km.ghostcameraphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.km.ghostcameraphoto.ghostbooth.GhostBoothActivity;
import com.km.ghostcameraphoto.utils.SaveImageTask;

import java.io.File;

/**
 * Hands the capture to the system camera, into a new file in the app's folder, and takes the
 * photo into GhostBoothActivity; a cancel returns to the home screen.
 */
public class CameraActivity extends Activity {

	private static final int REQUEST_CODE_CAPTURE = 1;

	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The millisecond timestamp in the name gives each launch its own file, so an earlier
		// capture is never overwritten.
		photoFile = new File(SaveImageTask.appFolder(this), "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The authority must match the FileProvider declared for this package, and photoFile must
		// lie under one of its roots, or getUriForFile throws.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CODE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The file's plain path is passed on, not the content Uri given to the camera.
		if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, GhostBoothActivity.class);
			intent.putExtra("imguri", photoFile.getPath());
			startActivity(intent);
		}
		// Runs for every result, OK or cancelled, so this screen never stays on the back stack
		// under the booth.
		finish();
	}
}
