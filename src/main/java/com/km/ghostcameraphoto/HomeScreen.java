/*
 * Home screen activity that shows a cross-promotion banner and share buttons, and offers two entry
 * points that first need camera and storage permissions. A tap on either entry point goes through
 * requestCameraAndStorage. That method either launches the target at once or asks for permissions.
 * onRequestPermissionsResult then rechecks both permissions and launches the same target, or
 * offers a shortcut to settings. The gallery picker returns a file path to onActivityResult, which
 * forwards it to GhostBoothActivity. The int request code is the key that ties the click, the
 * permission callback and the activity result together, so a code added in one place needs
 * matching cases in the others.
 */
package com.km.ghostcameraphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.adclient.AdManager;
import com.dexati.adclient.MoreAppsBanner;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.ghostcameraphoto.ghostbooth.GhostBoothActivity;

import java.util.List;

public class HomeScreen extends Activity {

	/**
	 * Request code that ends in launching CameraActivity, either directly when permissions are
	 * already held or from onRequestPermissionsResult after the dialog.
	 */
	private static final int REQUEST_CODE_OPEN_CAMERA = 125;
	/**
	 * Request code shared by the permission request and the picker's startActivityForResult, so
	 * the same value routes to both onRequestPermissionsResult and onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1001;

	private ImageView facebookIcon;
	private ImageView twitterIcon;
	private ImageView whatsappIcon;
	private ImageView snapchatIcon;

	/**
	 * URL-encoded referrer query placed after the package name in each share text. Each share
	 * method then appends its own medium name, e.g. the package, then this suffix, then "twitter".
	 */
	final String referrerSuffix = "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";

	/**
	 * Parallel arrays: index i of featureKeys, featureLabels and featurePackages, together with
	 * resIds in onCreate, describes one promoted app. All four must keep the same order and length
	 * (twelve entries each).
	 */
	private static String[] featureKeys = {"alphabetsticker","funnyface","cuteditor","blender","cakephoto","nameart","faceswap","snapit","cutpaste","quotes","waterfalls","mixer"};
	private static String[] featureLabels = {"Alphabet Stickers","Funny Faces", "Cut Paste Easy", "Photo Blender", "Photo on Cake", "Name Art", "Face Swap", "Snap Stickers", "Cut Paste Photos", "Picture Quotes",	"Waterfall Frames", "Photo Mixer"};
	private static String[] featurePackages = {"com.km.alphabetsticker","com.km.funnyfacephoto","com.km.cutpasteeasy","com.km.photoblender","com.km.photooncake","com.km.nameart","com.km.faceswap","com.km.snappyphotostickers","com.km.cutpaste.util","com.km.picturequotes","com.km.waterfallframes","com.km.photo.mixer"};

	/**
	 * Click handler shared by the share icons, dispatching on the clicked view's id. An id that is
	 * not listed does nothing.
	 */
	public void onShareClick(View v) {
		switch (v.getId()) {
		case R.id.imgView_share:
			shareApp();
			break;
		case R.id.imgView_facebook:
			shareToFacebook();
			break;
		case R.id.imgView_twitter:
			shareToTwitter();
			break;
		case R.id.imgView_snapchat:
			shareToSnapchat();
			break;
		case R.id.imgView_whatsapp:
			shareToWhatsapp();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home_screen);

		AdManager.initialize(getApplication());

		// The banner is filled into the adViewBottom container from the four parallel arrays,
		// matched by index.
		LinearLayout linearLayout = findViewById(R.id.adViewBottom);
		Integer[] resIds = {R.drawable.alphabetsticker,R.drawable.funnyface,R.drawable.cuteditor,R.drawable.blender,R.drawable.cakephoto,R.drawable.nameart,R.drawable.faceswap,R.drawable.snapit,R.drawable.cutpaste,R.drawable.quotes,R.drawable.waterfalls,R.drawable.mixer};
		MoreAppsBanner.show(getApplication(),linearLayout,6,featureKeys,featureLabels,featurePackages,resIds);

		// Within this class the icons are updated only here. An app installed while the activity
		// is alive does not get its icon until onCreate runs again.
		updateShareButtons();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled pick or a result without data is ignored, and the user stays on the home
		// screen.
		if (resultCode != RESULT_OK || data == null) { return; }

		switch (requestCode) {

			case REQUEST_CODE_PICK_IMAGE:
				// The picker reports the chosen image as a file path under "path", and that path
				// is passed on unchanged under the "imguri" key.
				String path = data.getStringExtra("path");
				if (path != null) {
					try {
						Intent intent = new Intent();
						intent.setClass(HomeScreen.this, GhostBoothActivity.class);
						intent.putExtra("imguri", path);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// When an ad is ready, the back press shows it and the activity stays open. Back leaves
		// the home screen only when no ad is ready.
		if (AdManager.isAdReady(getApplication())) {
			AdManager.showAd(this);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Uses the picker request code, so this button opens the gallery picker (once permissions are
	 * held) rather than the camera.
	 */
	public void onClickGhostBooth(View view) {
		requestCameraAndStorage(REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * Uses the camera request code, so this button leads to CameraActivity rather than the gallery
	 * picker.
	 */
	public void onClickPickImage(View view) {
		requestCameraAndStorage(REQUEST_CODE_OPEN_CAMERA);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Both cases recheck the current permission state instead of reading grantResults. A
		// partial grant therefore counts as failure unless both camera and storage are held.
		switch (requestCode) {

			case REQUEST_CODE_OPEN_CAMERA:
				if(hasStoragePermission()&&hasCameraPermission()) {
					startActivity(new Intent(getApplicationContext(), CameraActivity.class));
				}else{
					// The indefinite Snackbar stays until the user dismisses it. Its action sends
					// the user to this app's settings page, where permissions can still be granted
					// after the system dialog has been refused.
					Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openAppSettings(HomeScreen.this);
								}
							}).show();
				}
				break;

			case REQUEST_CODE_PICK_IMAGE:
				if(hasStoragePermission()&&hasCameraPermission()) {
					openImagePicker();
				}else{
					Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.goToPermissionSetting, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									openAppSettings(HomeScreen.this);
								}
							}).show();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void openAppSettings(final Activity context) {
		// Builds an intent for the system details page of this app's own package, where the user
		// can grant permissions by hand.
		Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		final Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		i.setData(uri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	private void requestCameraAndStorage(final int requestCode) {
		// Below Honeycomb the whole method does nothing, so a tap has no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// Fast path: with both permissions held the target opens at once, and the permission
			// callback is not involved.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				switch (requestCode) {
					case REQUEST_CODE_PICK_IMAGE:
						openImagePicker();
						break;

					case REQUEST_CODE_OPEN_CAMERA:
						startActivity(new Intent(getApplicationContext(), CameraActivity.class));
						break;

					default:
						break;
				}
				// The fade transition applies to whichever activity the switch just started.
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			} else if ((ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
				Snackbar.make(findViewById(R.id.LinearLayout1), R.string.all_permissions_not_granted, Snackbar.LENGTH_INDEFINITE)
						.setAction(R.string.done, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityCompat.requestPermissions(HomeScreen.this,new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
							}
						})
						.show();

			} else {

				// At least one permission is missing here, so normally both are requested.
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
						}
					} else {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, requestCode);
					}
				} else {

					// The dialog's answer arrives in onRequestPermissionsResult under the same
					// requestCode, and that code decides what opens next.
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

				}
			}
		}
	}

	/**
	 * This and hasCameraPermission test this app's grant state at the moment the callback runs.
	 */
	private boolean hasStoragePermission() {
		return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	private boolean hasCameraPermission() {
		return (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
	}

	private void openImagePicker() {
		Intent intent = new Intent(HomeScreen.this, GalleryTabActivity.class);
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_TITLE, getString(R.string.choose_image));
		// Single-image pick with stickers and the camera option hidden. The result comes back to
		// onActivityResult under REQUEST_CODE_PICK_IMAGE.
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_IS_MULTI_SELECT, false);
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_SHOW_STICKERS, false);
		intent.putExtra(com.km.gallerywithstickerlibrary.gallery.GalleryExtras.EXTRA_SHOW_CAMERA, false);
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	private void shareApp() {
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		String appPackageName = getPackageName();
		sendIntent.setType("text/plain");
		// The text is the shared_by_dexati string and a space, then share_link, this package name,
		// the referrer suffix and "genericshare" as the medium.
		String sMessage = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName + referrerSuffix + "genericshare";
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, " " + sMessage);
		// Wrapped in a chooser, so the user picks the receiving app.
		startActivity(Intent.createChooser(sendIntent, getString(R.string.lbl_share_img)));
	}

	public void updateShareButtons() {
		facebookIcon = findViewById(R.id.imgView_facebook);
		twitterIcon = findViewById(R.id.imgView_twitter);
		whatsappIcon = findViewById(R.id.imgView_whatsapp);
		snapchatIcon = findViewById(R.id.imgView_snapchat);

		// Each icon is VISIBLE only when its app's package is found. Otherwise it is GONE, so it
		// takes no space in the row.
		if (isFacebookInstalled()) {
			facebookIcon.setVisibility(View.VISIBLE);
		} else {
			facebookIcon.setVisibility(View.GONE);
		}

		if (isTwitterInstalled()) {
			twitterIcon.setVisibility(View.VISIBLE);
		} else {
			twitterIcon.setVisibility(View.GONE);
		}
		if (isWhatsappInstalled()) {
			whatsappIcon.setVisibility(View.VISIBLE);
		} else {
			whatsappIcon.setVisibility(View.GONE);
		}
		if (isSnapchatInstalled()) {
			snapchatIcon.setVisibility(View.VISIBLE);
		} else {
			snapchatIcon.setVisibility(View.GONE);
		}
	}

	public Boolean isFacebookInstalled() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that
			// catch is the only path that returns false.
			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			Log.v("KM", "Facebook app installed");
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public void shareToFacebook() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		String appPackageName = getPackageName();
		shareIntent.setType("text/plain");
		// Unlike the generic share, the Facebook text has no shared_by_dexati prefix.
		String text = getString(R.string.share_link) + appPackageName + referrerSuffix + "facebook";
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, " " + text);
		final PackageManager pm = getPackageManager();
		// Among activities that accept a plain-text send, the first whose package starts with the
		// Facebook package pins the intent to it. If none matches, the intent stays unpinned and
		// the system resolves it normally.
		final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.facebook.katana")) {
				final ActivityInfo activity = app.activityInfo;
				shareIntent.setPackage(activity.packageName);
				break;
			}
		}
		startActivity(shareIntent);
	}

	public Boolean isTwitterInstalled() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.twitter.android", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public void shareToTwitter() {
		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		String appPackageName = getPackageName();
		share.setType("text/plain");
		// The Twitter text has neither the prefix nor the leading space that the other share
		// methods add.
		share.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_link) + appPackageName + referrerSuffix + "twitter");
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.twitter.android")) {
				final ActivityInfo activity = app.activityInfo;
				share.setPackage(activity.packageName);
				break;
			}
		}
		startActivity(share);
	}

	public Boolean isWhatsappInstalled() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public void shareToWhatsapp() {
		Intent waIntent = new Intent(Intent.ACTION_SEND);
		String appPackageName = getPackageName();
		waIntent.setType("text/plain");
		String text = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName + referrerSuffix + "whatsapp";

		waIntent.putExtra(android.content.Intent.EXTRA_TEXT, " " + text);
		final PackageManager pm = getPackageManager();
		// Same pinning search as shareToFacebook, matching on the WhatsApp package.
		final List<ResolveInfo> activityList = pm.queryIntentActivities(waIntent, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.whatsapp")) {
				final ActivityInfo activity = app.activityInfo;
				waIntent.setPackage(activity.packageName);
				break;
			}
		}
		startActivity(waIntent);
	}

	public Boolean isSnapchatInstalled() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public void shareToSnapchat() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		String appPackageName = getPackageName();
		shareIntent.setType("text/plain");
		String text = getString(R.string.shared_by_dexati) + " " + getString(R.string.share_link) + appPackageName + referrerSuffix + "snapchat";

		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, " " + text);
		final PackageManager pm = getPackageManager();
		// Same pinning search, matching on the Snapchat package. The text equals the WhatsApp one
		// apart from the medium name.
		final List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
		for (final ResolveInfo app : activityList) {
			if ((app.activityInfo.packageName).toLowerCase().startsWith("com.snapchat.android")) {
				final ActivityInfo activity = app.activityInfo;
				shareIntent.setPackage(activity.packageName);
				break;
			}
		}
		startActivity(shareIntent);
	}
}
