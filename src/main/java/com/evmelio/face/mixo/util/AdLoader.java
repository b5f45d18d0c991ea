/*
 * The constructor loads the stored AdConfig and starts a consent update at once. All other methods
 * read the consent singleton afresh on each call, so isPersonalized follows the latest answer.
 */
package com.evmelio.face.mixo.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;

/**
 * Asks the consent service for the user's ad consent, then calls the listener back on the main
 * thread with whether ads may be personalized. It also hands out the ad unit ids of the stored
 * header response.
 */
public class AdLoader {

	public interface AdLoadListener {
		void onAdLoaded(boolean personalized);
	}

	/**
	 * The consent rules, read without building a loader.
	 */
	public static class AdPolicy {
		public boolean isConsentRequired(Context context) {
			return ConsentInformation.getInstance(context).isConsentRequired();
		}

		public boolean hasConsent(Context context) {
			return ConsentInformation.getInstance(context).getConsentStatus() == ConsentInformation.STATUS_OBTAINED;
		}

		public boolean isPersonalized(Context context) {
			return ConsentInformation.getInstance(context).canShowPersonalizedAds();
		}

		public void showForm(Activity activity) {
			ConsentInformation.getInstance(activity).showConsentForm(activity, null);
		}
	}

	/**
	 * One shared AdPolicy; BannerAdManager's first constructor reads personalization through it.
	 */
	public static final AdPolicy POLICY = new AdPolicy();

	private final Context context;
	private final AdConfig config = new AdConfig();

	/**
	 * With refreshOnly false, a user who must consent and has not yet is asked first, and the
	 * listener is called once the form closes; with true the status is only refreshed.
	 */
	public AdLoader(Context context, final Activity activity, final AdLoadListener listener, boolean refreshOnly) {
		// The application context is kept, so the loader does not hold the screen through its
		// context; the activity is used only for the consent form.
		this.context = context.getApplicationContext();
		config.load(this.context);

		final ConsentInformation consent = ConsentInformation.getInstance(this.context);
		consent.requestConsentInfoUpdate(() -> {
			// In the form branch, isPersonalized is read inside the form's callback, after the
			// form closes, so it reflects the answer just given. The other branch reports the
			// status as the update left it.
			if (!refreshOnly && consent.getConsentStatus() == ConsentInformation.STATUS_REQUIRED) {
				consent.showConsentForm(activity, () -> listener.onAdLoaded(isPersonalized()));
			} else {
				listener.onAdLoaded(isPersonalized());
			}
		});
	}

	public boolean isPersonalized() {
		return POLICY.isPersonalized(context);
	}

	public String getAdMobId() {
		return config.getAdMobId();
	}

	public String getAdFitId() {
		return config.getAdFitId();
	}
}
