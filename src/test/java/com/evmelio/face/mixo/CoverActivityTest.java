/*
 * Drives CoverActivity through its two pages by clicking its single next button. One test runs the
 * first launch, which stores view_intro and opens MainActivity; the other launches with from_infor
 * set, where the last click only closes the screen. The page title and the button text are read
 * after each step.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmelio.face.mixo.util.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {
	/**
	 * Reads the first child of the fragment currently shown in cover_frame, which is where each
	 * page's title sits.
	 */
	private static String pageTitle(CoverActivity activity) {
		ViewGroup page = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.cover_frame).getView();
		return ((TextView) page.getChildAt(0)).getText().toString();
	}

	private static String button(CoverActivity activity) {
		return ((TextView) activity.findViewById(R.id.cover_tv_next)).getText().toString();
	}

	@Test
	public void firstRunShowsBothPagesThenStoresViewIntroAndOpensMain() {
		// With no extras, the activity behaves as on a first launch.
		CoverActivity activity = Robolectric.buildActivity(CoverActivity.class).setup().get();
		assertEquals(activity.getString(R.string.cover1_title), pageTitle(activity));
		assertEquals(activity.getString(R.string.next), button(activity));

		activity.findViewById(R.id.cover_tv_next).performClick();
		// Idling lets the fragment swap to the second page run before the title is read.
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.cover2_title), pageTitle(activity));
		assertEquals(activity.getString(R.string.start), button(activity));
		assertFalse(activity.isFinishing());

		// No idle here: the stored flag, the started activity and finishing are all expected
		// within the click itself.
		activity.findViewById(R.id.cover_tv_next).performClick();
		// A new PrefsStore reads back what the activity stored.
		assertTrue(new PrefsStore(RuntimeEnvironment.getApplication()).getBoolean("view_intro"));
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fromTheHelpIconItOnlyShowsThePages() {
		// The from_infor extra switches the last button to closing the screen only.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoverActivity.class).putExtra("from_infor", true);
		CoverActivity activity = Robolectric.buildActivity(CoverActivity.class, intent).setup().get();
		activity.findViewById(R.id.cover_tv_next).performClick();
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.cover2_title), pageTitle(activity));
		assertEquals(activity.getString(R.string.close), button(activity));

		activity.findViewById(R.id.cover_tv_next).performClick();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Each Robolectric test gets a fresh application, so view_intro here can only come from
		// this run.
		assertFalse(new PrefsStore(RuntimeEnvironment.getApplication()).getBoolean("view_intro"));
	}
}
