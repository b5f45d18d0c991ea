/*
 * Tests of the start screen's daily header fetch against a local HeaderServer that StubServer
 * starts before each test and stops after. runIntro starts the screen, waits for it to finish and
 * returns the class of the screen it opened. PrefsStore exposes what the screen stored: the launch
 * count, the fetch time in intro_date and the fetched JSON in intro_data. The tests cover a first
 * run, a fetch skipped within a day, a refetch after the clock moved back, and a run with the
 * server down.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.evmelio.face.mixo.util.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import headerserver.HeaderServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
	/**
	 * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
	 */
	static final long DAY = 24 * 3600000L;

	HeaderServer server;
	PrefsStore prefs;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		prefs = new PrefsStore(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Starts the intro, waits until it has finished and returns the screen it opened.
	 */
	private String runIntro() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// The fetch runs off the main thread, so the screen finishes at some later time, and
		// waitFor polls until then.
		assertTrue(StubServer.waitFor(intro::isFinishing));
		return shadowOf(intro).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunStoresTheFetchedHeaderAndOpensTheCoverPages() throws Exception {
		assertEquals(CoverActivity.class.getName(), runIntro());
		// Each run counts a launch, whether or not it fetched.
		assertEquals(1, prefs.getLong("launch"));
		assertTrue(prefs.getLong("intro_date") > 0);
		JSONObject header = new JSONObject(prefs.getString("intro_data"));
		assertEquals(3, header.getInt("total_count"));
		assertEquals(1, header.getInt("ad_type"));
	}

	@Test
	public void headerIsFetchedAtMostOnceADay() throws Exception {
		// With view_intro set, the intro goes straight to MainActivity instead of the cover pages.
		prefs.putBoolean("view_intro", true);
		long recent = System.currentTimeMillis() - DAY / 2;
		prefs.putLong("intro_date", recent);
		assertEquals(MainActivity.class.getName(), runIntro());
		assertEquals(recent, prefs.getLong("intro_date"));
		// Half a day after the last fetch nothing is fetched, so the date stays the same and no
		// header is stored.
		assertNull(prefs.getString("intro_data"));

		// A stored date more than a day ahead, as after the clock was set back, fetches again.
		prefs.putLong("intro_date", System.currentTimeMillis() + 2 * DAY);
		assertEquals(MainActivity.class.getName(), runIntro());
		assertNotNull(prefs.getString("intro_data"));
		// This test ran the intro twice, so the launch count is 2.
		assertEquals(2, prefs.getLong("launch"));
	}

	@Test
	public void withTheServerDownTheStartStillOpensTheNextScreen() throws Exception {
		server.stop();
		assertEquals(CoverActivity.class.getName(), runIntro());
		// A failed fetch stores neither a date nor data, yet the next screen still opens.
		assertEquals(0, prefs.getLong("intro_date"));
		assertNull(prefs.getString("intro_data"));
	}
}
