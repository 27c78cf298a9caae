/*
 * Screen shown with a demo picture that lets the user try again with another image. The retry
 * button secures read and write storage permissions and opens the single-image gallery picker. The
 * picked path then goes to GhostBoothActivity, and this screen closes itself. The literal 204 is
 * the one request code shared by the permission request, the picker launch and both callbacks, so
 * all of them must agree on it. A loaded ad is shown both on creation and when leaving with back.
 */
package com.km.ghostcameraphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.dexati.adclient.AdManager;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.ghostcameraphoto.ghostbooth.GhostBoothActivity;

public class NoFaceDemoActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_face_demo);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Set up the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The title string is wrapped in an HTML font tag so it renders in white on the toolbar.
		getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"+getString(R.string.demo_selected_pic)+"</font>"));

		// Shows an ad only if one has already finished loading; otherwise the screen opens without
		// one.
		if (AdManager.isAdLoaded(getApplication())) {
			AdManager.showLoadedAd();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The toolbar's up arrow is handled as a back press, so it may also show an ad before
		// closing.
		if(item.getItemId()== android.R.id.home){
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The ad does not replace the back action here: super.onBackPressed runs either way, so
		// the activity closes.
		if(AdManager.isAdLoaded(getApplication())) {
			AdManager.showLoadedAd();
		}
		super.onBackPressed();
	}

	public void onClickRetry(View view) {
		requestStoragePermission(204);
	}

	private void requestStoragePermission(final int requestCode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Both read and write storage must be granted for the picker to open directly.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				switch (requestCode) {
					case 204:
						openImagePicker();
						break;
					default:
						break;
				}
			} else if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {

				Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw, Snackbar.LENGTH_INDEFINITE).setAction(R.string.done, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityCompat.requestPermissions(NoFaceDemoActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
					}
				}).show();

			} else {

				// Requests both storage permissions in one dialog. The answer arrives in
				// onRequestPermissionsResult with code 204.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
				}
			}
		}
	}

	private boolean hasStoragePermission() {
		return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	private void openImagePicker() {
		Intent intent = new Intent(NoFaceDemoActivity.this, GalleryTabActivity.class);
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_TITLE, getString(R.string.choose_image));
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_IS_MULTI_SELECT, false);
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_SHOW_STICKERS, false);
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_SHOW_CAMERA, false);
		startActivityForResult(intent, 204);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, including a cancelled pick, also closes this screen.
		if(resultCode!=RESULT_OK){
			finish();
			return;
		}

		if(data==null){
			return;
		}

		switch (requestCode) {
			case 204:
				String path = data.getStringExtra("path");
				if (path != null) {
					try {
						Intent intent = new Intent();
						intent.setClass(NoFaceDemoActivity.this, GhostBoothActivity.class);
						intent.putExtra("imguri", path);
						startActivity(intent);
						// Finishing right after the launch removes this screen from the back
						// stack, so back from GhostBoothActivity does not return here.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
		}
	}

	public static void openAppSettings(final Activity context) {
		Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		i.setData(uri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case 204:
				// The callback checks only the write-storage grant before opening the picker.
				if(hasStoragePermission()) {
					openImagePicker();
				}else {
					// On denial, an indefinite Snackbar offers a shortcut to this app's settings
					// page.
					Snackbar.make(findViewById(R.id.LinearLayout1), R.string.permissions_not_granted_rw,Snackbar.LENGTH_INDEFINITE).setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
						@Override
						public void onClick(View v){
							openAppSettings(NoFaceDemoActivity.this);
						}
					}).show();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
