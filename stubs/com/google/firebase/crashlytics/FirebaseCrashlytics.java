package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics, which no registry here serves. It keeps the collection
 * switch and sends nothing anywhere.
 */
public class FirebaseCrashlytics {
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	/**
	 * Collection is off by default here; Crashlytics collects by default.
	 */
	private boolean collectionEnabled = false;

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		collectionEnabled = enabled;
	}

	public boolean isCrashlyticsCollectionEnabled() {
		return collectionEnabled;
	}
}
