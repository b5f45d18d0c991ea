package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Kakao AdFit's banner view, which no registry here serves: a plain yellow
 * placeholder that names its client id. It fetches no ad and earns nothing.
 */
public class BannerAdView extends TextView {
	private String clientId = "";

	public BannerAdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 235, 59));
		setTextColor(Color.BLACK);
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void loadAd() {
		setText("AdFit banner " + clientId);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		setText("");
	}
}
