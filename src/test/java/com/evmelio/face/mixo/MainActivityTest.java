/*
 * Tests of the main screen. The first test drives the full start: the intro fetches the header
 * from StubServer's server, and MainActivity is started with the intro's intent. Its data-file
 * copy task is captured and run by hand, and the test then checks the promo screen, the icon grid,
 * the banner and the crash-report consent. The other tests check the three navigation buttons and,
 * through pressBack, the rules that decide whether back shows the rate dialog or closes the
 * screen. Those rules read launch, show_date and review_date from PrefsStore.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmelio.face.mixo.util.PrefsStore;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velvitia.base.ui.BannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import headerserver.HeaderServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	static final long DAY = 24 * 3600000L;

	/**
	 * All tests share the application's preferences, so each test sets the keys it depends on.
	 */
	private final PrefsStore prefs = new PrefsStore(RuntimeEnvironment.getApplication());

	/**
	 * Returns the class name of the next activity started, and fails with a null pointer if none
	 * was started.
	 */
	private static String started(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void fromTheIntroTheMainScreenShowsTheHeaderDataAndAsksForCrashReports() throws Exception {
		HeaderServer server = StubServer.start();
		// Collection starts off, so the later check proves that accepting the consent turned it
		// on.
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
		// Makes the intro go to MainActivity rather than the cover pages.
		prefs.putBoolean("view_intro", true);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertTrue(StubServer.waitFor(intro::isFinishing));
		Intent next = shadowOf(intro).getNextStartedActivity();
		List<Runnable> background = new ArrayList<>();
		// AsyncTasks now only land in this list, so the screen can be checked while the copy is
		// still pending.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		// The data files are copied behind the progress overlay.
		View progress = main.findViewById(R.id.main_lin_progress);
		File frontalFace = new File(HamProcessing.getDataFileInLocalDir(main), "haarcascade_frontalface_alt2.xml");
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertFalse(frontalFace.exists());
		// Runs the copy, then idles the looper so the task's completion step hides the overlay on
		// the main thread.
		background.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, progress.getVisibility());
		assertTrue(frontalFace.exists());
		assertTrue(new File(frontalFace.getParentFile(), "haarcascade_mcs_righteye.xml").exists());

		// One promo screen for the header's banner.
		Intent promo = shadowOf(main).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), promo.getComponent().getClassName());
		assertEquals("Age Mirror", promo.getStringExtra("market_title"));
		// Only one screen is started, so the banner is shown once.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The icon grid: the header's three apps in a row, with their icons.
		LinearLayout row = (LinearLayout) ((LinearLayout) main.findViewById(R.id.main_lin_moreapp)).getChildAt(0);
		// The third cell of the first row holds the third app; the cell's first child is the icon
		// and its second is the title.
		LinearLayout cell = (LinearLayout) row.getChildAt(2);
		assertEquals("Color Sketch", ((TextView) cell.getChildAt(1)).getText().toString());
		ImageView icon = (ImageView) cell.getChildAt(0);
		// Icons download from the server asynchronously, so the server must stay up until this one
		// arrives.
		assertTrue(StubServer.waitFor(() -> icon.getDrawable() != null));
		server.stop();

		// The AdMob banner stand-in for ad type 1, with the header's ad unit.
		AdView banner = (AdView) ((LinearLayout) main.findViewById(R.id.main_lin_advertise)).getChildAt(0);
		assertTrue(banner.getText().toString().contains("admob-banner-unit"));

		// First run: the crash-report consent; accepting turns collection on.
		androidx.appcompat.app.AlertDialog consent = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(consent.isShowing());
		// The dialog's click work is posted, and idling the looper applies it before the checks.
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
		// Answering the consent marks the first run as done and stores the answer.
		assertTrue(prefs.getBoolean("isFirst"));
		assertTrue(prefs.getBoolean("sendcrash"));
	}

	@Test
	public void startInformationAndHelpOpenTheirScreens() {
		// Setting isFirst to true skips the crash-report consent, so only the button intents are
		// checked.
		prefs.putBoolean("isFirst", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops anything started during setup, so the next read is the button's own intent.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.main_tv_start).performClick();
		assertEquals(SelectActivity.class.getName(), started(main));
		main.findViewById(R.id.main_iv_information).performClick();
		assertEquals(InformationActivity.class.getName(), started(main));
		main.findViewById(R.id.main_iv_help).performClick();
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getBooleanExtra("from_infor", false));
	}

	/**
	 * Presses back on a main screen with these stored counts; the rate dialog shows, or back
	 * closes the screen.
	 */
	private MainActivity pressBack(long launches, long shownDaysAgo, long ratedDaysAgo) {
		// Both dates are counted back from now in whole days, so 8 days ago means now − 8 × DAY.
		long now = System.currentTimeMillis();
		prefs.putBoolean("isFirst", true);
		prefs.putLong("launch", launches);
		prefs.putLong("show_date", now - shownDaysAgo * DAY);
		prefs.putLong("review_date", now - ratedDaysAgo * DAY);
		// Clears the dialog recorded by an earlier call, so a null afterwards means this press
		// showed none.
		ShadowAlertDialog.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		// Either the dialog shows or the screen finishes, never both and never neither.
		assertEquals(ShadowAlertDialog.getLatestAlertDialog() == null, main.isFinishing());
		return main;
	}

	private static AlertDialog rateDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backAfterTheThirdLaunchShowsTheRateDialog() {
		// 3 launches, last shown 8 days ago and last sent to rate 22 days ago, meets all three
		// rules.
		MainActivity main = pressBack(3, 8, 22);
		assertTrue(rateDialog().isShowing());
		// Showing the dialog stores a new show_date within the last day.
		assertTrue(prefs.getLong("show_date") > System.currentTimeMillis() - DAY);
		// The negative button is the one that opens the store page and records review_date.
		rateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=com.evmelio.face.mixo"), rate.getData());
		assertTrue(prefs.getLong("review_date") > System.currentTimeMillis() - DAY);
	}

	@Test
	public void rateDialogDayRules() {
		pressBack(2, 8, 22);   // only after the third launch
		assertNull(rateDialog());
		pressBack(3, 6, 22);   // at most once in 7 days
		assertNull(rateDialog());
		pressBack(3, 8, 20);   // not within 21 days of going to rate
		assertNull(rateDialog());
		// Four launches also qualify, since the rule is at least three rather than exactly three.
		pressBack(4, 8, 22);
		assertNotNull(rateDialog());
	}
}
