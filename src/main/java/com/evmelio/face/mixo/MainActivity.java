/*
 * Home screen that sets up ads, a more-apps grid, crash-report consent and face sample data, and
 * routes to the selection, information and help screens. onCreate loads AdConfig first because the
 * grid, the promotion and the banner all read it. The banner ad and the crash-report dialog wait
 * for the AdLoader callback. Sample data loads once permissions are held, either straight from
 * onCreate or later from onPermissionGranted. A back press may show a rating dialog that is
 * governed by launch and date values in PrefsStore.
 */
package com.evmelio.face.mixo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvitia.base.moreapp.MoreAppBanner2;
import com.velvitia.base.moreapp.MoreAppGrid;
import com.velvitia.base.moreapp.OnAppClickListener;
import com.evmelio.face.mixo.util.AdConfig;
import com.evmelio.face.mixo.util.AdLoader;
import com.evmelio.face.mixo.util.AppState;
import com.evmelio.face.mixo.util.BannerAdManager;
import com.evmelio.face.mixo.util.PrefsStore;
import com.evmelio.face.mixo.util.SampleImages;

public class MainActivity extends PermissionActivity implements View.OnClickListener {

	boolean progressShown = false, dataInitPending = false;
	BannerAdManager bannerAd = null;
	AdLoader consentManager = null;
	/**
	 * Loaded in onCreate before any reader; its lists and ad type drive the more-apps grid, the
	 * promotion banners and the banner ad.
	 */
	AdConfig appConfig = new AdConfig();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		applyWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MobileAds.initialize(this);
		
		appConfig.load(getApplicationContext());
		setupConsent();
		
		setupMoreApp();  
		// When permissions are still missing, loadData runs later from onPermissionGranted
		// instead.
		if (checkPermissions()) {
			loadData();
		}
	}

	@Override
	void onPermissionGranted(int id) {
		loadData();
	}

	@Override
	void onPermissionDenied(int id) {}

	private void setupMoreApp() {
		LinearLayout lin = findViewById(R.id.main_lin_moreapp);
		MoreAppGrid appBanner = new MoreAppGrid(this, this,
				1, -1, 1.0f);
		appBanner.setOnAppClickListener(new OnAppClickListener() { 
			@Override
			public void onAppClick(String source, String appName, String url) {
			}
		});
		
		appBanner.addIconGridStyled(lin, appConfig.getMoreAppList(),
				14, true, Color.parseColor("#dddddd"));
	}

	private void showCrashReportConsent() {
		final PrefsStore prefs = new PrefsStore(getApplicationContext()); 
		// Either dialog button sets isFirst to true, so the dialog keeps appearing until the user
		// answers once; setCancelable(false) forces that answer.
		if (!prefs.getBoolean("isFirst")) {
			androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.crash_send_title);
			builder.setMessage(R.string.crash_send_msg);
			builder.setNegativeButton(R.string.donotaccept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					prefs.putBoolean("isFirst", true);
				}
			});
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					prefs.putBoolean("isFirst", true);
					FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
					prefs.putBoolean("sendcrash", true);
				}
			});
			builder.create();
			builder.show();
		} else {
			// On later launches, a stored accept re-enables Crashlytics collection each time; a
			// decline stores no sendcrash flag, so nothing is enabled here.
			if (prefs.getBoolean("sendcrash")) {
				FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
			}
		}
	}

	private void showPromotion() {
		MoreAppBanner2.launchBanners(this, this, appConfig.getBannerList(),
				appConfig.getBannerMode());
	}

	private void setupBannerAd() {
		// With AD_TYPE_NONE no BannerAdManager is created, so bannerAd stays null and the
		// lifecycle methods skip it.
		if( appConfig.getAdType() == AdConfig.AD_TYPE_NONE ) return;
		
		LinearLayout admobLinear = findViewById(R.id.main_lin_advertise);

		bannerAd = new BannerAdManager(this, this, admobLinear,
				appConfig.getAdType(), consentManager.getAdMobId(), consentManager.getAdFitId());  
	}

	private void loadData() {
		init();
		showPromotion();
	}

	private void setupConsent() {
		consentManager = new AdLoader(this, this, new AdLoader.AdLoadListener() {
			@Override
			public void onAdLoaded(boolean personalized) {
				// The banner and the crash-report dialog both wait for this callback, so neither
				// appears before AdLoader reports.
				setupBannerAd();
				showCrashReportConsent();
			}
		}, false);
	}

	private void hideProgress() {
		setProgressVisible(false);
	}
	/**
	 * Passing true only sets the flag; init makes the panel visible itself.
	 */
	private void setProgressVisible(boolean visible) {
		progressShown = visible;
		if (visible == false && findViewById(R.id.main_lin_progress).getVisibility() == View.VISIBLE) {
			findViewById(R.id.main_lin_progress).setVisibility(View.GONE);
		}
	}

	private void init() {
		findViewById(R.id.main_tv_start).setOnClickListener(this);
		findViewById(R.id.main_iv_information).setOnClickListener(this);
		findViewById(R.id.main_iv_help).setOnClickListener(this);
		AppState.initProcessor();
		// Sample data is processed only when the data file is missing locally; the progress panel
		// stays visible until DataInitTask finishes or is cancelled.
		if (!AppState.processor.isDataFileInLocalDir(getApplicationContext()))
		{
			dataInitPending = true;
			setProgressVisible(true);
			findViewById(R.id.main_lin_progress).setVisibility(View.VISIBLE);
			new DataInitTask().execute(getApplicationContext());
		}
	}
	
	/**
	 * Runs SampleImages.processFaceSamples off the UI thread with the application context, which
	 * outlives this activity; both completion paths hide the progress panel.
	 */
	private class DataInitTask extends AsyncTask<Context, Integer, Integer> {
		@Override
		protected Integer doInBackground(Context... ctxs) {
			SampleImages.processFaceSamples(ctxs[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			hideProgress();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			hideProgress();
			super.onCancelled();
		}

	}
	
	@Override
	public void onBackPressed() {
		final PrefsStore prefs = new PrefsStore(getApplicationContext());
		long launchCount = prefs.getLong("launch");
		long dialogLeaveDate = prefs.getLong("review_date");
		long nextShowDate = prefs.getLong("show_date");

		// The dialog is offered only from the third counted launch, at least 7 days (604,800,000
		// ms) after it was last shown and 21 days (1,814,400,000 ms) after the rate button was
		// last pressed; both products fit in an int.
		if (launchCount > 2) {
			if (System.currentTimeMillis() - nextShowDate > 7 * 24 * 3600000) {
				if (System.currentTimeMillis() - dialogLeaveDate > 21 * 24 * 3600000) {
					// show_date is stamped when the dialog appears, not on a button press, so the
					// 7-day gap starts even if the user just dismisses it.
					prefs.putLong("show_date", System.currentTimeMillis());

					AlertDialog.Builder builder = new AlertDialog.Builder(this);

					builder.setCancelable(true);
					builder.setTitle(R.string.rate_it);
					builder.setMessage(R.string.rate_it_des);
					// The negative button is the rate action: it opens this app's store page and
					// stamps review_date, which holds the dialog off for 21 days.
					builder.setNegativeButton(R.string.go_rate, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String appPackageName = getApplicationContext()
									.getPackageName();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("market://details?id=" + appPackageName));
							startActivity(intent);
							prefs.putLong("review_date", System.currentTimeMillis());
						}
					});
					builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// While the dialog is up, back does not leave the screen; only this
							// exit button finishes the activity.
							finish();
						}
					});
					builder.create();

					builder.show();
				} else {
					super.onBackPressed();
				}
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tv_start: 
			startActivity(new Intent(this, SelectActivity.class));
			break;
		case R.id.main_iv_information:
			startActivity(new Intent(this, InformationActivity.class));
			break;
		case R.id.main_iv_help:
			Intent intent = new Intent(this, CoverActivity.class);
			intent.putExtra("from_infor", true);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bannerAd is null when ads are off or AdLoader has not called back yet, hence the checks
		// here and in onPause and onResume.
		if (bannerAd != null) bannerAd.destroy(false);
	}
	@Override
	protected void onPause() {
		if (bannerAd != null) bannerAd.pauseAds(true);
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (bannerAd != null) bannerAd.resumeAds();
		super.onResume();
	}

}
