/*
 * Tests of how PermissionActivity handles a denied permission, using DeniedActivity, a subclass
 * that only counts the callbacks. A denied result calls onPermissionDenied and shows a dialog.
 * With no rationale due, the dialog's positive button opens the app's settings page for a result
 * and its negative button closes the screen. When the settings page returns, the activity calls
 * onPermissionGranted.
 */
package com.evmelio.face.mixo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

	/**
	 * Counts callbacks instead of acting on them, so the tests can see how many times each ran; it
	 * is public and static so Robolectric can create it.
	 */
	public static class DeniedActivity extends PermissionActivity {
		int denied = 0;
		int granted = 0;

		@Override
		void onPermissionGranted(int requestcode) {
			granted++;
		}

		@Override
		void onPermissionDenied(int requestcode) {
			denied++;
		}
	}

	@Test
	public void deniedResultShowsThePermissionDialog() {
		DeniedActivity activity = Robolectric.buildActivity(DeniedActivity.class).setup().get();
		// Called directly with a denied answer, as the system would call it after the permission
		// request.
		activity.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSIONS,
				new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.need_permission), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// No rationale is due, so the dialog leads to the settings.
		assertEquals(activity.getString(R.string.setting), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The denied callback runs once, alongside the dialog.
		assertEquals(1, activity.denied);

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aGrantMadeInTheSettingsIsPassedOnOnReturn() {
		DeniedActivity activity = Robolectric.buildActivity(DeniedActivity.class).setup().get();
		activity.onRequestPermissionsResult(PermissionActivity.REQUEST_PERMISSIONS,
				new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_DENIED});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The positive button starts the settings page for a result, so the intent is read from
		// the for-result queue.
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// Settings returns RESULT_CANCELED here, yet the granted callback still runs once, so that
		// callback does not depend on the result code.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals(1, activity.granted);
	}
}
