/*
 * Creates at most one banner view; its field is set and the other stays null. pauseAds and destroy
 * act on whichever is set, so with no banner they do nothing.
 */
package com.evmelio.face.mixo.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvitia.base.util.DisplayUtil;

import com.google.android.gms.ads.AdView;
import com.kakao.adfit.ads.ba.BannerAdView;

/**
 * Puts the banner of the ad network that adType names (AdConfig.AD_TYPE_ADMOB or
 * AD_TYPE_ADFIT) into the given layout and passes the screen's pause, resume and destroy to it.
 * Any other type shows nothing.
 */
public class BannerAdManager {
	private AdView adMobView = null;
	private BannerAdView adFitView = null;

	public BannerAdManager(Context context, Activity activity, LinearLayout layout, int adType, String adMobId, String adFitId) {
		// personalized is read from the consent status once, when the manager is built.
		show(activity, layout, adType, adMobId, adFitId, AdLoader.POLICY.isPersonalized(activity));
	}

	/**
	 * Reads the ad ids from the stored config. Screens pass personalized true where no consent is
	 * needed, else the user's answer.
	 */
	public BannerAdManager(Context context, Activity activity, LinearLayout layout, int adType, boolean personalized, boolean isConsent) {
		// Loads a fresh AdConfig each time, so the ids match the last stored header response.
		AdConfig config = new AdConfig();
		config.load(activity);
		show(activity, layout, adType, config.getAdMobId(), config.getAdFitId(), personalized);
	}

	private void show(Activity activity, LinearLayout layout, int adType, String adMobId, String adFitId, boolean personalized) {
		View banner;
		if (adType == AdConfig.AD_TYPE_ADMOB) {
			adMobView = new AdView(activity);
			adMobView.setAdUnitId(adMobId);
			// Only the AdMob banner is told whether ads may be personalized; the AdFit banner
			// loads with no such flag.
			adMobView.loadAd(personalized);
			banner = adMobView;
		} else if (adType == AdConfig.AD_TYPE_ADFIT) {
			adFitView = new BannerAdView(activity);
			adFitView.setClientId(adFitId);
			adFitView.loadAd();
			banner = adFitView;
		} else {
			// Any other type, AD_TYPE_NONE included, adds no view and leaves both fields null.
			return;
		}
		// The banner fills the layout's width and is 50 dp tall, converted to pixels for this
		// device.
		layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(activity, 50)));
	}

	/**
	 * pause true pauses the banner, false resumes it.
	 */
	public void pauseAds(boolean pause) {
		if (adMobView != null) {
			if (pause) adMobView.pause(); else adMobView.resume();
		}
		if (adFitView != null) {
			if (pause) adFitView.pause(); else adFitView.resume();
		}
	}

	public void resumeAds() {
		pauseAds(false);
	}

	/**
	 * Destroys the banner. Every screen passes false and leaves the view in its layout.
	 */
	public void destroy(boolean removeView) {
		// Only the created view is destroyed; the other field is null.
		if (adMobView != null) adMobView.destroy();
		if (adFitView != null) adFitView.destroy();
	}
}
