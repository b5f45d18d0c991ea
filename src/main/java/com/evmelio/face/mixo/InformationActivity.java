/*
 * Shows an information screen with consent, rate and credits buttons plus the app version. The
 * consent button is visible only when AdLoader.POLICY reports that consent is required, and
 * tapping it builds an AdLoader whose callback opens the consent form. The rate button opens the
 * store page for this package, and the credits button starts CreditActivity.
 */
package com.evmelio.face.mixo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evmelio.face.mixo.util.AdLoader;
import com.evmelio.face.mixo.util.AppState;

public class InformationActivity extends Activity implements View.OnClickListener
{
	private static final String TAG = AppState.formatTag(InformationActivity.class);
	/**
	 * Stays null until the consent button is first tapped; the callback in initConsent checks it
	 * before it shows the form.
	 */
	AdLoader consentManager = null;
	 
	/**
	 * Each tap builds a new AdLoader. The form is shown through the static AdLoader.POLICY, not
	 * through this instance, and the personalized flag is ignored.
	 */
	private void initConsent() {
		consentManager = new AdLoader(this, this, new AdLoader.AdLoadListener() {
			@Override
			public void onAdLoaded(boolean personalized) {
				if( consentManager != null ) AdLoader.POLICY.showForm(InformationActivity.this);
			}}, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		updateConsentVisibility();
		bindViews();
	}
	private void bindViews()
	{
		findViewById(R.id.infor_btn_eu_consent).setOnClickListener(this);
		findViewById(R.id.infor_btn_rateit).setOnClickListener(this);
		findViewById(R.id.infor_btn_credits).setOnClickListener(this);
		
		((TextView)findViewById(R.id.infor_tv_version)).setText("Version : " + BuildConfig.VERSION_NAME); 
	}

	/**
	 * Runs only once, from onCreate, so the button reflects the consent requirement at screen
	 * creation and is not updated after the form closes.
	 */
	private void updateConsentVisibility() {
		// Consent button
		if( AdLoader.POLICY.isConsentRequired(this) )
			findViewById(R.id.infor_btn_eu_consent).setVisibility(View.VISIBLE);
		else findViewById(R.id.infor_btn_eu_consent).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.infor_btn_eu_consent:
			initConsent();
			break;
		case R.id.infor_btn_rateit:
			String appPackageName = getApplicationContext().getPackageName();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			break;
		case R.id.infor_btn_credits:
			startActivity(new Intent(this, CreditActivity.class));
			break;
		}
		
	}

}
