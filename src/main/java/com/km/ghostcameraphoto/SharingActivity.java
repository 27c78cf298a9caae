/*
 * Decodes the file path given as "imageUrl" into the image view. On a share tap, wraps that same
 * path in a FileProvider content Uri and sends it as a JPEG stream through a chooser.
 */
package com.km.ghostcameraphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the saved picture from "imageUrl" and shares it through a chooser.
 */
public class SharingActivity extends Activity {

	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharing);
		// Kept for onClickShare, so the file that is shared is the one on screen.
		imagePath = getIntent().getStringExtra("imageUrl");
		((ImageView) findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(imagePath));
	}

	public void onClickShare(View view) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imagePath)));
		// The grant lets the receiving app read the content Uri without any storage permission of
		// its own.
		share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(share, getString(R.string.lbl_share_img)));
	}
}
