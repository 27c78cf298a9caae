package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the maker's ad service, which can't be had here: it never has an ad ready or
 * loaded, so the screens always go on as they do without one.
 */
public class AdManager {

	public static void initialize(Application application) {
	}

	public static boolean isAdReady(Application application) {
		return false;
	}

	public static void showAd(Activity activity) {
	}

	public static boolean isAdLoaded(Application application) {
		return false;
	}

	public static void showLoadedAd() {
	}
}
