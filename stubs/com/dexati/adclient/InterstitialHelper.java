package com.dexati.adclient;

import android.app.Application;

/**
 * Stand-in for the maker's interstitial ads, which can't be had here: never ready.
 */
public class InterstitialHelper {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
