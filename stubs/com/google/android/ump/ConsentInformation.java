package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google's User Messaging Platform (the ad consent service), which no registry here
 * serves. There is no consent server: the user's region counts as outside the EEA unless
 * setDebugGeography says otherwise, and the answer given in the plain consent form is kept in
 * the app's own preferences, as the real service keeps it on the device.
 */
public class ConsentInformation {
	public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
	public static final int DEBUG_GEOGRAPHY_EEA = 1;

	public static final int STATUS_NOT_REQUIRED = 1;
	public static final int STATUS_REQUIRED = 2;
	public static final int STATUS_OBTAINED = 3;

	static final String PREFS_NAME = "ump_consent";

	private static int debugGeography = DEBUG_GEOGRAPHY_DISABLED;

	private final SharedPreferences prefs;

	private ConsentInformation(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static ConsentInformation getInstance(Context context) {
		return new ConsentInformation(context);
	}

	/**
	 * A static field here; UMP sets the debug geography through ConsentDebugSettings in the update
	 * request.
	 */
	public static void setDebugGeography(int geography) {
		debugGeography = geography;
	}

	/**
	 * Refreshes the status and calls back on the main thread, as the real service does once its
	 * request returns.
	 */
	public void requestConsentInfoUpdate(final Runnable onUpdated) {
		// This only posts onUpdated: nothing is fetched and no failure is ever reported. UMP's
		// update instead asks its server and takes a failure listener.
		new Handler(Looper.getMainLooper()).post(onUpdated);
	}

	public boolean isConsentRequired() {
		return debugGeography == DEBUG_GEOGRAPHY_EEA;
	}

	public int getConsentStatus() {
		if (!isConsentRequired()) return STATUS_NOT_REQUIRED;
		return prefs.contains("personalized") ? STATUS_OBTAINED : STATUS_REQUIRED;
	}

	/**
	 * Personalized ads are allowed where no consent is needed, or where the user agreed to them.
	 */
	public boolean canShowPersonalizedAds() {
		return !isConsentRequired() || prefs.getBoolean("personalized", false);
	}

	/**
	 * Shows the consent form; the answer is stored and onDismissed runs once the form closes.
	 */
	public void showConsentForm(Activity activity, final Runnable onDismissed) {
		new AlertDialog.Builder(activity)
				.setTitle("Ad consent")
				.setMessage("May ads be personalized for you?")
				.setCancelable(false)
				.setPositiveButton("Personalized", (dialog, which) -> answer(true, onDismissed))
				.setNegativeButton("Not personalized", (dialog, which) -> answer(false, onDismissed))
				.show();
	}

	private void answer(boolean personalized, Runnable onDismissed) {
		prefs.edit().putBoolean("personalized", personalized).apply();
		if (onDismissed != null) onDismissed.run();
	}
}
