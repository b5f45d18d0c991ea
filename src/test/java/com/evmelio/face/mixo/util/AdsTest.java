/*
 * Exercises the ad helpers against a header JSON that the setup stores in preferences under
 * intro_data before each test. The tests cover AdConfig's parsing of the ad type, the more-app
 * list and the promo banners, and the promo parser on its own. They also cover AdLoader's consent
 * flow and which banner view BannerAdManager adds for each ad type. The consent debug geography is
 * set statically, so tearDown resets it after every test to keep it from leaking into the next.
 */
package com.evmelio.face.mixo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.kakao.adfit.ads.ba.BannerAdView;
import com.velvitia.base.moreapp.AppItem;
import com.velvitia.base.util.JsonHelper;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Two more-app entries under numbered keys with total_count 2, one promo entry with pb_count
	 * 1, and ad_type 2, which the first test expects to read as AD_TYPE_ADFIT.
	 */
	static final String HEADER = "{\"total_count\":2,\"icon_0\":\"https://h/a.png\",\"title_0\":\"App A\",\"uri_0\":\"market://details?id=a\","
			+ "\"icon_1\":\"https://h/b.png\",\"title_1\":\"App B\",\"uri_1\":\"market://details?id=b\","
			+ "\"pb_count\":1,\"pbicon_0\":\"https://h/p.png\",\"pbtitle_0\":\"Promo\",\"pburi_0\":\"market://details?id=p\",\"pb_type\":1,"
			+ "\"ad_type\":2,\"admob_id\":\"admob-unit\",\"adfit_id\":\"adfit-unit\"}";

	Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test starts with the header stored; the no-header test overwrites it with null.
		new PrefsStore(activity).putString("intro_data", HEADER);
	}

	@After
	public void tearDown() {
		ConsentInformation.setDebugGeography(ConsentInformation.DEBUG_GEOGRAPHY_DISABLED);
	}

	@Test
	public void adConfigReadsTheStoredHeader() {
		AdConfig config = new AdConfig();
		config.load(activity);

		assertEquals(AdConfig.AD_TYPE_ADFIT, config.getAdType());
		assertEquals(2, config.getMoreAppList().size());
		assertEquals("App B", config.getMoreAppList().get(1).title);
		// Each entry's uri key becomes its link.
		assertEquals("market://details?id=a", config.getMoreAppList().get(0).link);
		assertEquals("Promo", config.getBannerList().get(0).title);
		// pb_type comes back as the banner mode.
		assertEquals(1, config.getBannerMode());
	}

	@Test
	public void parsePbItemsReadsThePromoEntriesOfTheHeader() throws Exception {
		List<AppItem> items = new ArrayList<>();
		// The promo parser takes only the pb-prefixed entries, giving one item even though the
		// header also holds two more-app entries.
		JsonHelper.parsePbItems(new JSONObject(HEADER), items);
		assertEquals(1, items.size());
		assertEquals("Promo", items.get(0).title);
	}

	@Test
	public void adConfigWithoutHeaderShowsNoBanner() {
		AdConfig config = new AdConfig();
		// With a null header, load falls back to no ads and an empty list instead of failing.
		new PrefsStore(activity).putString("intro_data", null);
		config.load(activity);
		assertEquals(AdConfig.AD_TYPE_NONE, config.getAdType());
		assertTrue(config.getMoreAppList().isEmpty());
	}

	@Test
	public void adLoaderCallsBackLaterWithTheStoredConsent() {
		final List<Boolean> answers = new ArrayList<>();
		// Set before the loader is built, so its consent check runs against a region that needs
		// asking.
		ConsentInformation.setDebugGeography(ConsentInformation.DEBUG_GEOGRAPHY_EEA);

		AdLoader loader = new AdLoader(activity, activity, answers::add, false);
		// The callback does not fire during construction; answers come only after the looper runs.
		assertTrue(answers.isEmpty());
		assertEquals("admob-unit", loader.getAdMobId());
		assertEquals("adfit-unit", loader.getAdFitId());

		// No consent is stored yet: the form asks, and the answer comes back.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button refuses, and that answer arrives as false.
		form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), answers);

		// The stored answer is handed back without asking again.
		ShadowAlertDialog.reset();
		new AdLoader(activity, activity, answers::add, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(List.of(false, false), answers);
		// A refused answer still counts as stored consent information, while isPersonalized stays
		// false.
		assertTrue(AdLoader.POLICY.hasConsent(activity));
		assertFalse(AdLoader.POLICY.isPersonalized(activity));
	}

	@Test
	public void bannerAdManagerShowsTheBannerOfTheAdType() {
		LinearLayout adMob = new LinearLayout(activity);
		new BannerAdManager(activity, activity, adMob, AdConfig.AD_TYPE_ADMOB, "admob-unit", "adfit-unit");
		assertTrue(adMob.getChildAt(0) instanceof AdView);
		// The added view's text carries the unit id, which shows which id the banner received.
		assertTrue(((TextView) adMob.getChildAt(0)).getText().toString().contains("admob-unit"));

		LinearLayout adFit = new LinearLayout(activity);
		// This constructor takes no unit ids, yet adfit-unit shows up, so the id comes from the
		// stored header.
		new BannerAdManager(activity, activity, adFit, AdConfig.AD_TYPE_ADFIT, true, false);
		assertTrue(adFit.getChildAt(0) instanceof BannerAdView);
		assertTrue(((TextView) adFit.getChildAt(0)).getText().toString().contains("adfit-unit"));

		LinearLayout none = new LinearLayout(activity);
		new BannerAdManager(activity, activity, none, AdConfig.AD_TYPE_NONE, "admob-unit", "adfit-unit");
		// AD_TYPE_NONE adds nothing to the container.
		assertEquals(0, none.getChildCount());
	}
}
