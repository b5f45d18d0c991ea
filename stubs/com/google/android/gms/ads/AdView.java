package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner view, which no registry here serves: a plain grey
 * placeholder that names its ad unit. It fetches no ad and earns nothing.
 */
public class AdView extends TextView {
	private String adUnitId = "";

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	/**
	 * The id can be set again here; Google's AdView throws once an ad unit id is already set.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(boolean personalized) {
		setText("AdMob banner " + adUnitId + (personalized ? "" : " (non-personalized)"));
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		setText("");
	}
}
