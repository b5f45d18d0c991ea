/*
 * Robolectric tests for the information screen. One test starts the screen in the default region
 * and checks the version text, the hidden consent button, and the intents sent by the rate and
 * credits buttons. The other forces the consent library's debug region to the EEA and checks that
 * the consent button shows and opens a dialog. The debug region is global, so the teardown resets
 * it after every test.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.ump.ConsentInformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {
	/**
	 * Without this reset, a test that set the EEA would leave the consent button visible for
	 * whichever test runs next.
	 */
	@After
	public void resetRegion() {
		ConsentInformation.setDebugGeography(ConsentInformation.DEBUG_GEOGRAPHY_DISABLED);
	}

	@Test
	public void showsVersionRateOpensTheStoreAndCreditsOpenCreditActivity() {
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
		assertEquals("Version : 1.2.0", ((TextView) activity.findViewById(R.id.infor_tv_version)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.infor_btn_eu_consent).getVisibility());

		activity.findViewById(R.id.infor_btn_rateit).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=com.evmelio.face.mixo"), rate.getData());

		activity.findViewById(R.id.infor_btn_credits).performClick();
		Intent credits = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreditActivity.class.getName(), credits.getComponent().getClassName());
		// Building the credits screen from the captured intent shows that the intent alone is
		// enough to start it without the screen closing itself.
		assertFalse(Robolectric.buildActivity(CreditActivity.class, credits).setup().get().isFinishing());
	}

	@Test
	public void inTheEeaTheConsentButtonShowsTheConsentForm() {
		ConsentInformation.setDebugGeography(ConsentInformation.DEBUG_GEOGRAPHY_EEA);
		InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
		View consent = activity.findViewById(R.id.infor_btn_eu_consent);
		assertEquals(View.VISIBLE, consent.getVisibility());

		consent.performClick();
		// The click's work is posted to the main looper, and idling the looper runs it so the
		// dialog exists before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
