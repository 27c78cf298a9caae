/*
 * Checks HomeScreen in Robolectric against a faked package manager. install registers a package,
 * optionally with an activity that takes plain-text ACTION_SEND. That decides which social icons
 * show and whether a share is aimed at the app. The tests cover the six-entry banner, the generic
 * chooser share, pinned and open shares, and Back with no ad ready.
 */
package com.km.ghostcameraphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** The home screen, its share icons and Back. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Common prefix of every shared text; each test appends the referrer medium it expects, such
	 * as genericshare.
	 */
	private static final String LINK = "https://play.google.com/store/apps/details?id=com.km.ghostcameraphoto"
			+ "&referrer=utm_source%3Dsocialsharehome%26utm_medium%3D";

	private ShadowPackageManager packageManager() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * A bare PackageInfo makes the package look installed; withSendActivity adds an activity whose
	 * filter lets plain-text sends resolve to it.
	 */
	private void install(String packageName, boolean withSendActivity) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		packageManager().installPackage(info);
		if (withSendActivity) {
			ComponentName share = new ComponentName(packageName, packageName + ".Share");
			packageManager().addActivityIfNotPresent(share);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
			// Implicit intents started from an activity resolve only to filters with the DEFAULT
			// category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			try {
				filter.addDataType("text/plain");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				// A literal type can't be malformed; this only turns the checked exception into a
				// failure.
				throw new AssertionError(e);
			}
			packageManager().addIntentFilterForActivity(share, filter);
		}
	}

	@Test
	public void homeShowsBannerAndOnlyInstalledSocialIcons() {
		// Installed without a share activity, which is still enough for its icon to show.
		install("com.whatsapp", false);
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);

		LinearLayout banner = home.findViewById(R.id.adViewBottom);
		// Six banner entries; each one's title is its child 1.
		assertEquals(6, banner.getChildCount());
		LinearLayout first = (LinearLayout) banner.getChildAt(0);
		assertEquals("Alphabet Stickers", ((TextView) first.getChildAt(1)).getText().toString());
		first.performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A tap opens the store entry through the market scheme with the package id.
		assertEquals("market://details?id=com.km.alphabetsticker", store.getDataString());

		// Only the installed package's icon is visible; the others are GONE, so they take no room
		// in the layout.
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgView_whatsapp).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgView_facebook).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgView_twitter).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgView_snapchat).getVisibility());
	}

	@Test
	public void shareIconOpensChooserWithGenericShareText() {
		// No packages installed; the generic share icon doesn't depend on any.
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		home.findViewById(R.id.imgView_share).performClick();

		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Generic text: a space, the resource string, a space, then the link with medium
		// genericshare.
		assertEquals(" " + home.getString(R.string.shared_by_dexati) + " " + LINK + "genericshare",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void socialShareIsPinnedToTheAppWhenOneOfItsActivitiesResolves() {
		install("com.whatsapp", true);
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		home.findViewById(R.id.imgView_whatsapp).performClick();

		Intent send = shadowOf(home).getNextStartedActivity();
		// A set package means only that app can receive the share.
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals(" " + home.getString(R.string.shared_by_dexati) + " " + LINK + "whatsapp",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void socialShareStaysUnpinnedWithoutAnActivityOfTheApp() {
		// Installed, but with no activity that resolves the send, so the share stays open to any
		// app.
		install("com.twitter.android", false);
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		home.findViewById(R.id.imgView_twitter).performClick();

		Intent send = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertNull(send.getPackage());
		// Unpinned, the text is the link alone, without the leading string.
		assertEquals(LINK + "twitter", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void backClosesHomeWhileNoAdIsReady() {
		HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
		// With no ad ready, Back finishes the home screen at once.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
