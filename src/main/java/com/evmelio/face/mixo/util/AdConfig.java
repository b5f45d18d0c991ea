/*
 * Reads the stored header JSON into plain fields that the getters hand out. BannerAdManager and
 * AdLoader each load their own copy.
 */
package com.evmelio.face.mixo.util;

import android.content.Context;

import com.velvitia.base.moreapp.AppItem;
import com.velvitia.base.util.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The header response the intro stored under "intro_data": the icon grid, the promo banners, the
 * ad type (0 = no banner) and the ad unit ids. Without a stored response everything is empty.
 */
public class AdConfig {
	public static final int AD_TYPE_NONE = 0;
	public static final int AD_TYPE_ADMOB = 1;
	public static final int AD_TYPE_ADFIT = 2;

	private int adType = AD_TYPE_NONE;
	private int bannerMode = 0;
	private String adMobId = "";
	private String adFitId = "";
	private final List<AppItem> moreAppList = new ArrayList<>();
	private final List<AppItem> bannerList = new ArrayList<>();

	public void load(Context context) {
		String data = new PrefsStore(context).getString("intro_data");
		// With no stored response, the defaults stay: type AD_TYPE_NONE, empty ids and empty
		// lists.
		if (data == null) return;
		try {
			// Text that is not JSON throws here, before any field is set, so the catch leaves the
			// defaults too.
			JSONObject json = new JSONObject(data);
			JsonHelper.parsePromoItems(json, moreAppList);
			bannerMode = JsonHelper.parsePbItemsAndType(json, bannerList);
			adType = JsonHelper.optInt(json, "ad_type", AD_TYPE_NONE);
			adMobId = JsonHelper.optString(json, "admob_id");
			adFitId = JsonHelper.optString(json, "adfit_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getAdType() {
		return adType;
	}

	/**
	 * The getters return the lists themselves, not copies, so a caller's change shows in this
	 * config.
	 */
	public List<AppItem> getMoreAppList() {
		return moreAppList;
	}

	public List<AppItem> getBannerList() {
		return bannerList;
	}

	/**
	 * The promo banners' "pb_type": 1 picks a random banner, any other value the first.
	 */
	public int getBannerMode() {
		return bannerMode;
	}

	public String getAdMobId() {
		return adMobId;
	}

	public String getAdFitId() {
		return adFitId;
	}
}
