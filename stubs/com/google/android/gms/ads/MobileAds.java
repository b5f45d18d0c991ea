package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' SDK entry point, which no registry here serves. There is no ad
 * server, so initialising does nothing.
 */
public class MobileAds {
	public static void initialize(Context context) {
	}
}
